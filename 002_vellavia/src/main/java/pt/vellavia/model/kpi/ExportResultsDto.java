/*
 * Flat, non-persistent row for exporting one test result, combining connection details, location,
 * provider name and the latency and speed measures. Values arrive through one of two positional
 * constructors or through the setters. Three helper getters turn the connection, technology and
 * location enums into Portuguese display labels, falling back to a placeholder when a value is
 * null or unmapped.
 */
package pt.vellavia.model.kpi;

import pt.vellavia.model.connection.ConnectionType;
import pt.vellavia.model.connection.SourceDBType;

public class ExportResultsDto {
	
    /**
     * Every field is a nullable wrapper or reference, so a missing measure stays null rather than
     * becoming zero.
     */
    private Long result_id;
    private Long connection_id;
    private Long created;
    private String operatingSystem;
    private String municipio;
    private String name;
    private ConnectionType connType;
    private String downloadSpeed;
    private Long test_date;
    private Float avgLatency;
    private Float jitter;
    private Float packetLoss;
    private Long avgAccessTime;
    private Long avgDownloadSpeed;
    private Long avgUploadSpeed;
    private String ipAddress;
    
    /**
     * These five fields are filled only by the longer constructor or their setters; the shorter
     * constructor leaves them null.
     */
    private SourceDBType sourceDBType;
    private String connTypeFromIP;
    
	/**
	 * These three fields are protected rather than private, so subclasses and classes in this
	 * package can read them directly.
	 */
	protected Long signalStrength;
	
    protected TestLocationType testLocationType;
    
    protected TechnologyType technologyType;
    
    /**
     * Leaves every field null, so all three label getters return their fallback text.
     */
    public ExportResultsDto() {
    }
    
	/**
	 * Argument order must match exactly, since several neighbours share a type (Long, Float,
	 * String) and a swap would still compile.
	 */
	public ExportResultsDto(Long result_id,
			Long connection_id, Long created, String operatingSystem,
			String municipio, String fispName, ConnectionType connType,
			String downloadSpeed, Long test_date,
			Float avgLatency, Float jitter, Float packetLoss,
			Long avgAccessTime, Long avgDownloadSpeed, Long avgUploadSpeed,
			String ipAddress) {
		super();
		this.result_id = result_id;
		this.connection_id = connection_id;
		this.created = created;
		this.operatingSystem = operatingSystem;
		this.municipio = municipio;
		// The fispName parameter is stored as name and read back through getName.
		this.name = fispName;
		this.connType = connType;
		this.downloadSpeed = downloadSpeed;
		this.test_date = test_date;
		this.avgLatency = avgLatency;
		this.jitter = jitter;
		this.packetLoss = packetLoss;
		this.avgAccessTime = avgAccessTime;
		this.avgDownloadSpeed = avgDownloadSpeed;
		this.avgUploadSpeed = avgUploadSpeed;
		this.ipAddress = ipAddress;
	}
	
	/**
	 * Takes the same first sixteen arguments as the shorter form, plus the source database, the
	 * IP-derived connection type, signal strength, test location and technology.
	 */
	public ExportResultsDto(Long result_id, Long connection_id, Long created, String operatingSystem, String municipio,
			String name, ConnectionType connType, String downloadSpeed, Long test_date, Float avgLatency, Float jitter,
			Float packetLoss, Long avgAccessTime, Long avgDownloadSpeed, Long avgUploadSpeed, String ipAddress, 
			SourceDBType sourceDBType, String connTypeFromIP, Long signalStrength, TestLocationType testLocationType,
			TechnologyType technologyType) {
		super();
		this.result_id = result_id;
		this.connection_id = connection_id;
		this.created = created;
		this.operatingSystem = operatingSystem;
		this.municipio = municipio;
		this.name = name;
		this.connType = connType;
		this.downloadSpeed = downloadSpeed;
		this.test_date = test_date;
		this.avgLatency = avgLatency;
		this.jitter = jitter;
		this.packetLoss = packetLoss;
		this.avgAccessTime = avgAccessTime;
		this.avgDownloadSpeed = avgDownloadSpeed;
		this.avgUploadSpeed = avgUploadSpeed;
		this.ipAddress = ipAddress;
		this.sourceDBType = sourceDBType;
		this.connTypeFromIP = connTypeFromIP;
		this.signalStrength = signalStrength;
		this.testLocationType = testLocationType;
		this.technologyType = technologyType;
	}
	/**
	 * Plain accessors with no checks or conversion; underscored names such as getResult_id follow
	 * the field names as they stand.
	 */
	public Long getResult_id() {
		return result_id;
	}
	public void setResult_id(Long result_id) {
		this.result_id = result_id;
	}
	public Long getConnection_id() {
		return connection_id;
	}
	public void setConnection_id(Long connection_id) {
		this.connection_id = connection_id;
	}
	public Long getCreated() {
		return created;
	}
	public void setCreated(Long created) {
		this.created = created;
	}
	public String getOperatingSystem() {
		return operatingSystem;
	}
	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}
	public String getMunicipio() {
		return municipio;
	}
	public void setMunicipio(String municipio) {
		this.municipio = municipio;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ConnectionType getConnType() {
		return connType;
	}
	public void setConnType(ConnectionType connType) {
		this.connType = connType;
	}
	public String getDownloadSpeed() {
		return downloadSpeed;
	}
	public void setDownloadSpeed(String downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}
	public Long getTest_date() {
		return test_date;
	}
	public void setTest_date(Long test_date) {
		this.test_date = test_date;
	}
	public Float getAvgLatency() {
		return avgLatency;
	}
	public void setAvgLatency(Float avgLatency) {
		this.avgLatency = avgLatency;
	}
	public Float getJitter() {
		return jitter;
	}
	public void setJitter(Float jitter) {
		this.jitter = jitter;
	}
	public Float getPacketLoss() {
		return packetLoss;
	}
	public void setPacketLoss(Float packetLoss) {
		this.packetLoss = packetLoss;
	}
	public Long getAvgAccessTime() {
		return avgAccessTime;
	}
	public void setAvgAccessTime(Long avgAccessTime) {
		this.avgAccessTime = avgAccessTime;
	}
	public Long getAvgDownloadSpeed() {
		return avgDownloadSpeed;
	}
	public void setAvgDownloadSpeed(Long avgDownloadSpeed) {
		this.avgDownloadSpeed = avgDownloadSpeed;
	}
	public Long getAvgUploadSpeed() {
		return avgUploadSpeed;
	}
	public void setAvgUploadSpeed(Long avgUploadSpeed) {
		this.avgUploadSpeed = avgUploadSpeed;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	/**
	 * Setters for the extra fields let a row built with the shorter constructor be completed
	 * afterwards.
	 */
	public SourceDBType getSourceDBType() {
		return sourceDBType;
	}
	public void setSourceDBType(SourceDBType sourceDBType) {
		this.sourceDBType = sourceDBType;
	}
	public String getConnTypeFromIP() {
		return connTypeFromIP;
	}
	public void setConnTypeFromIP(String connTypeFromIP) {
		this.connTypeFromIP = connTypeFromIP;
	}
	
	public Long getSignalStrength() {
		return signalStrength;
	}
	public void setSignalStrength(Long signalStrength) {
		this.signalStrength = signalStrength;
	}
	public TestLocationType getTestLocationType() {
		return testLocationType;
	}
	public void setTestLocationType(TestLocationType testLocationType) {
		this.testLocationType = testLocationType;
	}
	public TechnologyType getTechnologyType() {
		return technologyType;
	}
	public void setTechnologyType(TechnologyType technologyType) {
		this.technologyType = technologyType;
	}

	/**
	 * Maps connType to a label, e.g. FIXO_ROUTER gives "FIXO (Router)" and DADOS_MOVEIS_WIFI gives
	 * "Dados móveis (Wi-Fi)".
	 */
	public String getConnectionTypeStr() {
		String returnStr = "";
		// Checked first because switching on a null enum throws NullPointerException.
		if (this.connType == null) {
			return "Não definido";
		}
		switch (this.connType) {
			case FIXO_WIFI:
				returnStr = "FIXO (Wi-Fi)";
				break;
			case FIXO_ROUTER:
				returnStr = "FIXO (Router)";
				break;
			case DADOS_MOVEIS:
				returnStr = "Dados móveis";
				break;
			case DADOS_MOVEIS_WIFI:
				returnStr = "Dados móveis (Wi-Fi)";
				break;
			// Any constant not listed gets the same label as null.
			default:
				returnStr = "Não definido";
				break;
		}
		return returnStr;
	}

	/**
	 * Maps technologyType to a generation label, e.g. TYPE_4G gives "4G".
	 */
	public String getTechnologyTypeStr() {		
		// This fallback is kept for null and for any constant the switch does not list.
		String response = "--";
	if (this.technologyType == null) {
			return response;
		}
		switch (this.technologyType) {
		case TYPE_2G:
			response = "2G";
			break;
		case TYPE_3G:
			response = "3G";
			break;
		case TYPE_4G:
			response = "4G";
			break;
		case TYPE_5G:
			response = "5G";
			break;
		// An unlisted constant leaves response at "--".
		default:
			break;
		}
		return response;
	}

	/**
	 * Maps testLocationType to "Interior" for INDOOR and "Exterior" for OUTDOOR, otherwise "--".
	 */
	public String getTestLocationTypeStr() {	
		String response = "--";
		// Guards the switch, which would throw NullPointerException on a null enum.
		if (this.testLocationType == null) {
			return response;
		}
		switch (this.testLocationType) {
			case INDOOR:
				response = "Interior";
				break;
			case OUTDOOR:
				response = "Exterior";
				break;
			default:
				break;
			}
		return response;
	}
	
    
}
