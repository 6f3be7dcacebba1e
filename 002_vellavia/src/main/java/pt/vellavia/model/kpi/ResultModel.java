/*
 * JPA entity for one test record in the RESULTS table. It holds when, where and by which agent a
 * test ran, and links to its latency, download/upload and web page access results. setTimestamp
 * derives the hour of day and a limit 24 months later. setDownloadSpeed parses a text speed into
 * downloadSpeedMBPS. The three result setters and the two full constructors also point each child
 * back at this record, which owns those one-to-one links; the children map back with mappedBy.
 */
package pt.vellavia.model.kpi;

import java.util.Calendar;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import pt.vellavia.model.config.AgentType;
import pt.vellavia.model.connection.Connection;
import pt.vellavia.model.connection.ConnectionType;
import pt.vellavia.model.connection.ISP;
import pt.vellavia.model.network.Municipality;
import pt.vellavia.utils.UtilFunctions;

@Entity
@Table(name = "RESULTS")
public class ResultModel {

	@Id
	@GeneratedValue
	protected Long id;

	/**
	 * Epoch milliseconds; set it through setTimestamp so that hour and timestampLimit follow it.
	 */
	protected Long timestamp;

	/**
	 * Derived by setTimestamp as the same instant 24 calendar months later.
	 */
	protected Long timestampLimit;
	
	@Enumerated(EnumType.STRING)
	protected AgentType agentType;

	protected String agentVersion;

	protected String operatingSystem;

	protected String osVersion;

	protected String osArchitecture;

	/**
	 * Cascade is REFRESH only, here and on the three result links below, so persisting this record
	 * does not persist the linked rows; they are saved on their own.
	 */
	@OneToOne(fetch = FetchType.LAZY, cascade= CascadeType.REFRESH)
	protected Connection connection;

	@OneToOne(fetch = FetchType.LAZY, cascade= CascadeType.REFRESH)
	protected LatencyResultModel latencyResult;

	@OneToOne(fetch = FetchType.LAZY, cascade= CascadeType.REFRESH)
	protected DownloadUploadResultModel downloadUploadResult;

	@OneToOne(fetch = FetchType.LAZY, cascade= CascadeType.REFRESH)
	protected WebPageAccessResultModel webPageAccessResult;

	protected String ipAddress;

	/**
	 * Loaded eagerly with the record and joined by the municipality_id column; isp below works the
	 * same way through isp_id.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "municipality_id")
	private Municipality municipality;

	protected String downloadSpeed;

	protected Double downloadSpeedMBPS;

	/**
	 * Hour of day, 0 to 23, in the JVM default time zone, derived by setTimestamp.
	 */
	protected int hour;

	protected ConnectionType connType;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "isp_id")
	private ISP isp;

	protected Double latitude;

	protected Double longitude;

	protected Long signalStrength;

	@Enumerated(EnumType.STRING)
	protected TestLocationType testLocationType;

	@Enumerated(EnumType.STRING)
	protected TechnologyType technologyType;

	public ResultModel() {
		
	}

	/**
	 * Assigns the field directly, so hour stays 0 and timestampLimit stays null until setTimestamp
	 * is called.
	 */
	public ResultModel(Long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * All three results must be non-null, since each one gets setResult(this) as its back link.
	 */
	public ResultModel(Long timestamp, LatencyResultModel latencyResult, DownloadUploadResultModel downloadUploadResult,
					   WebPageAccessResultModel webPageAccessResult) {
		this.setTimestamp(timestamp);
		this.downloadUploadResult = downloadUploadResult;
		this.downloadUploadResult.setResult(this);
		this.latencyResult = latencyResult;
		this.latencyResult.setResult(this);
		this.webPageAccessResult = webPageAccessResult;
		this.webPageAccessResult.setResult(this);
	}

	/**
	 * Same linking as the constructor above, plus the IP address and municipality.
	 */
	public ResultModel(Long timestamp, LatencyResultModel latencyResult, DownloadUploadResultModel downloadUploadResult,
					   WebPageAccessResultModel webPageAccessResult, String ipAddress, Municipality municipality) {
		this.setTimestamp(timestamp);
		this.downloadUploadResult = downloadUploadResult;
		this.downloadUploadResult.setResult(this);
		this.latencyResult = latencyResult;
		this.latencyResult.setResult(this);
		this.webPageAccessResult = webPageAccessResult;
		this.webPageAccessResult.setResult(this);
		this.ipAddress = ipAddress;
		this.municipality = municipality;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	/**
	 * Unboxes timestamp, so null fails with NullPointerException. Calendar uses the default time
	 * zone, so a timestamp at 14:30 local time gives hour 14. Adding 24 months clamps month ends,
	 * so a leap-day timestamp lands on the 28th two years on.
	 */
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		this.hour = cal.get(Calendar.HOUR_OF_DAY);
		cal.add(Calendar.MONTH, 24);
		this.timestampLimit = cal.getTimeInMillis();
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public LatencyResultModel getLatencyResult() {
		return latencyResult;
	}

	/**
	 * The argument must not be null, because the child is given this record as its back reference;
	 * the two result setters below work the same way.
	 */
	public void setLatencyResult(LatencyResultModel latencyResult) {
		this.latencyResult = latencyResult;
		this.latencyResult.setResult(this);
	}

	public DownloadUploadResultModel getDownloadUploadResult() {
		return downloadUploadResult;
	}

	public void setDownloadUploadResult(DownloadUploadResultModel downloadUploadResult) {
		this.downloadUploadResult = downloadUploadResult;
		this.downloadUploadResult.setResult(this);
	}

	public WebPageAccessResultModel getWebPageAccessResult() {
		return webPageAccessResult;
	}

	public void setWebPageAccessResult(WebPageAccessResultModel webPageAccessResult) {
		this.webPageAccessResult = webPageAccessResult;
		this.webPageAccessResult.setResult(this);
	}

	public AgentType getAgentType() {
		return agentType;
	}

	public String getAgentVersion() {
		return agentVersion;
	}

	public void setAgentVersion(String agentVersion) {
		this.agentVersion = agentVersion;
	}

	public void setAgentType(AgentType agentType) {
		this.agentType = agentType;
	}

	public String getOperatingSystem() {
		return operatingSystem;
	}

	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getOsArchitecture() {
		return osArchitecture;
	}

	public void setOsArchitecture(String osArchitecture) {
		this.osArchitecture = osArchitecture;
	}

	public String getDownloadSpeed() {
		return downloadSpeed;
	}

	/**
	 * Keeps the raw text first; null or empty returns early and leaves downloadSpeedMBPS
	 * unchanged.
	 */
	public void setDownloadSpeed(String downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
		if (downloadSpeed == null || downloadSpeed.isEmpty()) {
			return;
		}
		// Splits on single spaces and needs exactly two parts: "100 Mbps" passes, while "100Mbps"
		// or "100  Mbps" with two spaces gives 0.0.
		String[] splited = downloadSpeed.split(" ");
		if (splited.length != 2) {
			this.downloadSpeedMBPS = 0.0;
			return;
		}
		try {
			// Multiplies the number by the factor of the unit that UtilFunctions.getUnit returns
			// for the second part, so 1.5 with a factor of 1000.0 gives 1500.0. Only
			// NumberFormatException is turned into 0.0.
			this.downloadSpeedMBPS = Double.valueOf(splited[0]) * UtilFunctions.getUnit(splited[1]).getFactor();
		} catch (NumberFormatException e) {
			this.downloadSpeedMBPS = 0.0;
		}
	}

	public int getHour() {
		return hour;
	}

	/**
	 * Overwrites the derived hour; a later setTimestamp call replaces it again.
	 */
	public void setHour(int hour) {
		this.hour = hour;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public Municipality getMunicipality() {
		return municipality;
	}

	public void setMunicipality(Municipality municipality) {
		this.municipality = municipality;
	}

	public Double getDownloadSpeedMBPS() {
		return downloadSpeedMBPS;
	}

	/**
	 * Sets the number without touching downloadSpeed, so the two can disagree.
	 */
	public void setDownloadSpeedMBPS(Double downloadSpeedMBPS) {
		this.downloadSpeedMBPS = downloadSpeedMBPS;
	}

	public Long getTimestampLimit() {
		return timestampLimit;
	}

	/**
	 * Overwrites the derived limit; a later setTimestamp call replaces it again.
	 */
	public void setTimestampLimit(Long timestampLimit) {
		this.timestampLimit = timestampLimit;
	}

	public ConnectionType getConnType() {
		return connType;
	}

	public void setConnType(ConnectionType connType) {
		this.connType = connType;
	}

	public ISP getIsp() {
		return isp;
	}

	public void setIsp(ISP isp) {
		this.isp = isp;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Long getSignalStrength() {
		return signalStrength;
	}

	public void setSignalStrength(Long signalStrength) {
		this.signalStrength = signalStrength;
	}

	public TechnologyType getTechnologyType() {
		return technologyType;
	}

	public void setTechnologyType(TechnologyType technologyType) {
		this.technologyType = technologyType;
	}

	public TestLocationType getTestLocationType() {
		return testLocationType;
	}

	public void setTestLocationType(TestLocationType testLocationType) {
		this.testLocationType = testLocationType;
	}

}
