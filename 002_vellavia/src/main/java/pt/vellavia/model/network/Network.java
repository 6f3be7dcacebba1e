/*
 * JPA entity for a network that connections belong to, linked eagerly to an ISP and a
 * municipality. At construction it builds a reduced Token from the caller's token, and that token
 * must carry an IP address or an IMSI. compareNetworkToken later matches incoming tokens against
 * the reduced token by IP address and RIPE name. setDownloadSpeed and editNetwork change fields in
 * place, and the speed setter records the time of each real change.
 */
package pt.vellavia.model.network;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;
import javax.validation.constraints.NotNull;

import pt.vellavia.model.connection.Connection;
import pt.vellavia.model.connection.ISP;
import pt.vellavia.model.connection.Token;

@Entity
@Table(name = "NETWORK")
public class Network implements Serializable {

	@Transient
	private final String TERMINAL_ID="NETWORK_noTerminalID";

	private static final long serialVersionUID = 1L;
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	// Version Field
	@Version
	private Long version;

	// Creation TimeStamp
	private long created;

	private String name;
	private String downloadSpeed;

	/**
	 * Stays 0 after construction, because the constructor assigns downloadSpeed directly; only
	 * setDownloadSpeed sets it, and only when the value really changes.
	 */
	private long downloadSpeedUpdatedAt;
	
	/**
	 * Not null after the full constructor, which substitutes NetworkType.DEFAULT; setNetType can
	 * still store null.
	 */
	private NetworkType netType;

	@JoinColumn(name = "isp_id")
	@ManyToOne(fetch = FetchType.EAGER)
	private ISP isp;

	@JoinColumn(name = "municipality_id")
	@ManyToOne(fetch = FetchType.EAGER)
	private Municipality municipality;

	@Embedded
	@NotNull
	private Token simplifiedToken;
	
	@OneToMany(mappedBy = "network", fetch = FetchType.LAZY)
	private List<Connection> connections;

	public Network() {
		// default empty constructor
	}

	public Network(String name, Municipality municipality, String downloadSpeed, Token token,
			List<Connection> connections, ISP isp, NetworkType netType) {
		// Version
		this.version = 0L;
		// Creation Time
		this.created = System.currentTimeMillis();
		this.name = name;
		this.downloadSpeed = downloadSpeed;
		this.municipality = municipality;
		// Throws NullPointerException when the given token has neither a non-empty IP address nor
		// a non-empty IMSI, because buildNetworkToken then returns null; a null token fails
		// earlier, inside buildNetworkToken.
		this.simplifiedToken = Objects.requireNonNull(buildNetworkToken(token));
		// A null list becomes a new empty list, so getConnections is non-null for objects built
		// here.
		this.connections = connections == null ? new ArrayList<>() : connections;
		this.isp = isp;
		this.netType=netType==null?NetworkType.DEFAULT:netType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDownloadSpeed() {
		return downloadSpeed;
	}

	public void setDownloadSpeed(String downloadSpeed) {
		// Objects.equals handles null on either side; setting "100" over "100" leaves
		// downloadSpeedUpdatedAt unchanged.
		if (!Objects.equals(this.downloadSpeed, downloadSpeed)) {
			this.downloadSpeed = downloadSpeed;
			this.downloadSpeedUpdatedAt = System.currentTimeMillis();
		}

	}

	public Long getId() {
		return id;
	}

	public long getCreated() {
		return created;
	}

	public List<Connection> getConnections() {
		return connections;
	}

	public void setConnections(List<Connection> connections) {
		this.connections = connections;
	}

	public Token getSimplifiedToken() {
		return simplifiedToken;
	}

	public long getDownloadSpeedUpdatedAt() {
		return downloadSpeedUpdatedAt;
	}

	public Token buildNetworkToken(String ripeName, String gatewayMacAddress, String imsi, String ipAddress) {
		if ((ipAddress == null || ipAddress.isEmpty()) && (imsi == null || imsi.isEmpty())) return null;
		return new Token(ripeName, null, imsi, null, null, TERMINAL_ID, ipAddress);

	}

	public Token buildNetworkToken(Token token) {
		// Keeps only the RIPE name, IMSI and IP address of the given token; the token must not be
		// null.
		return buildNetworkToken(token.getRIPEName(), null, token.getIMSI(), token.getIpAddress());
	}

	public boolean compareNetworkToken(Token token) {
		// Tokens failing isTokenValid are rejected first, and the token must be non-null. A valid
		// token has a null RIPE name, so a match also needs the stored RIPE name to be null and
		// the IP addresses to be equal.
		if(!isTokenValid(token))return false;
		if (Objects.equals(this.simplifiedToken.getIpAddress(), token.getIpAddress()) &&
				Objects.equals(this.simplifiedToken.getRIPEName(), token.getRIPEName()))
			return true;

		return false;
	}

	/**
	 * A token is accepted only when it has an IP address and no IMSI, RIPE
	 * name or terminal id.
	 */
	private boolean isTokenValid(Token token) {
			if (token.getIpAddress() == null) return false;
			if (token.getIMSI() == null && token.getRIPEName() == null && token.getTerminalId()==null)
				return true;
			return false;
	}
	
	public ISP getIsp() {
		return isp;
	}

	public void setIsp(ISP isp) {
		this.isp = isp;
	}

	public Municipality getMunicipality() {
		return municipality;
	}

	public void setMunicipality(Municipality municipality) {
		this.municipality = municipality;
	}

	public void editNetwork(String name, String downloadSpeed, Municipality municipality,
			ISP isp, NetworkType netType) {
		// Null or empty name and download speed are ignored, but municipality is always
		// overwritten, even with null. The ISP is replaced only when a non-null one is given and
		// either there is no current ISP or the id comparison finds them different. netType
		// changes only when non-null.
		if (name != null && !name.isEmpty())
			this.setName(name);

		if (downloadSpeed != null && !downloadSpeed.isEmpty())
			this.setDownloadSpeed(downloadSpeed);

		this.setMunicipality(municipality);

		if (isp != null && (this.getIsp() == null || this.getIsp() != null && this.getIsp().getId() != isp.getId()))
			this.setIsp(isp);
		
		if (netType != null)
			this.netType=netType;
	}

	public NetworkType getNetType() {
		return netType;
	}

	public void setNetType(NetworkType netType) {
		this.netType = netType;
	}
	
}
