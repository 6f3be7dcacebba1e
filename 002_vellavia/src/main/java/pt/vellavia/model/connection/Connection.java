/*
 * JPA entity stored in the CONNECTIONS table that ties an owner User, a Network and an ISP to an
 * embedded Token, speed values, test counters and a ReceiptState. The ISP, owner and network
 * associations are all fetched eagerly, so loading a connection also loads them, and the Token's
 * fields live as columns of this same table. Every argument constructor sets deleted to false and
 * leaves id null until the database assigns it on insert. equals and hashCode compare descriptive
 * fields rather than id, so two separate rows holding the same values count as equal.
 */
package pt.vellavia.model.connection;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.Serializable;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import pt.vellavia.model.network.Network;
import pt.vellavia.model.user.User;

@Entity
@Table(name = "CONNECTIONS")
public class Connection implements Serializable {

	/**
	 * Filled by the database identity column on insert, so it is null for new objects; equals and
	 * hashCode never read it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String name;

	/**
	 * Primitive, so it reads 0 on an object made by the no-arg constructor; equals compares it
	 * while hashCode omits it, which still keeps equal objects hashing alike.
	 */
	private long created;

	private boolean locked;

	private boolean deleted;

	@OneToOne(fetch = FetchType.EAGER, optional = true)
	private ISP isp;

	private ConnectionType connType;

	/**
	 * Embedded, so each Token field is a column of the CONNECTIONS table rather than a row
	 * elsewhere.
	 */
	@Embedded
	private Token token;

	//get owner as soon as we fetch this object
	@ManyToOne(fetch = FetchType.EAGER, optional = true)
	@JoinColumn(name = "OWNER_ID", nullable = true)
	private User owner;

	//get network as soon as we fetch this object
	@ManyToOne(fetch = FetchType.EAGER, optional = true)
	@JoinColumn(name = "NETWORK_ID", nullable = true)
	private Network network;

	private ReceiptState receiptState;

	/**
	 * Boxed, so a row can hold null even though the argument constructors take primitive long
	 * values that are autoboxed on assignment.
	 */
	private Long downloadSpeed;

	private Long uploadSpeed;

	/**
	 * Null until set; incrementNumTest treats a null count as zero.
	 */
	private Long numTests;

	private Long lastTestAt;

	private DeviceType deviceType;

	/**
	 * Stored by constant name, so reordering SourceDBType is harmless but renaming a constant
	 * makes old rows fail to load.
	 */
	@Enumerated(EnumType.STRING)
	private SourceDBType sourceDBType;

	/**
	 * Plain text kept apart from the enum connType; nothing here keeps the two in agreement.
	 */
	private String connTypeFromIP;

	//this constructor is needed by JPA provides
	//do not remove it as it is not used
	public Connection() {
	}

	/**
	 * Leaves network, numTests, lastTestAt, deviceType, sourceDBType and connTypeFromIP null.
	 */
	@Deprecated
	public Connection(String name, long created, boolean locked, ISP isp,
					  ConnectionType connType, long downloadSpeed, long uploadSpeed,
					  Token token, User owner, ReceiptState receiptState, String postalCode) {
		this.name = name;
		this.created = created;
		this.locked = locked;
		this.isp = isp;
		this.connType = connType;
		this.downloadSpeed = downloadSpeed;
		this.uploadSpeed = uploadSpeed;
		this.token = token;
		this.owner = owner;
		this.receiptState = receiptState;
		this.deleted = false;
	}

	/**
	 * Adds network and the test counters; deviceType, sourceDBType and connTypeFromIP stay null.
	 */
	@Deprecated
	public Connection(String name, long created, boolean locked, ISP isp,
					  ConnectionType connType, long downloadSpeed, long uploadSpeed,
					  Token token, User owner, ReceiptState receiptState, String postalCode, Network network, Long numTests, Long lastTestAt) {
		this.name = name;
		this.created = created;
		this.locked = locked;
		this.isp = isp;
		this.connType = connType;
		this.downloadSpeed = downloadSpeed;
		this.uploadSpeed = uploadSpeed;
		this.token = token;
		this.owner = owner;
		this.receiptState = receiptState;
		this.deleted = false;
		this.network = network;
		this.numTests = numTests;
		this.lastTestAt = lastTestAt;
	}

	/**
	 * Sets everything except id, sourceDBType and connTypeFromIP, which stay null.
	 */
	public Connection(String name, long created, boolean locked, ISP isp,
					  ConnectionType connType, long downloadSpeed, long uploadSpeed,
					  Token token, User owner, ReceiptState receiptState, Network network, Long numTests, Long lastTestAt, DeviceType deviceType) {
		this.name = name;
		this.created = created;
		this.locked = locked;
		this.isp = isp;
		this.connType = connType;
		this.downloadSpeed = downloadSpeed;
		this.uploadSpeed = uploadSpeed;
		this.token = token;
		this.owner = owner;
		this.receiptState = receiptState;
		this.deleted = false;
		this.network = network;
		this.numTests = numTests;
		this.lastTestAt = lastTestAt;
		this.deviceType = deviceType;
	}

	/**
	 * Sets every persistent field except id; no argument is checked, so nulls pass straight
	 * through.
	 */
	public Connection(String name, long created, boolean locked, ISP isp,
					  ConnectionType connType, long downloadSpeed, long uploadSpeed,
					  Token token, User owner, ReceiptState receiptState, Network network, Long numTests, Long lastTestAt, DeviceType deviceType,
					  SourceDBType sourceDBType, String connTypeFromIP) {
		this.name = name;
		this.created = created;
		this.locked = locked;
		this.isp = isp;
		this.connType = connType;
		this.downloadSpeed = downloadSpeed;
		this.uploadSpeed = uploadSpeed;
		this.token = token;
		this.owner = owner;
		this.receiptState = receiptState;
		this.deleted = false;
		this.network = network;
		this.numTests = numTests;
		this.lastTestAt = lastTestAt;
		this.deviceType = deviceType;
		this.sourceDBType = sourceDBType;
		this.connTypeFromIP = connTypeFromIP;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public ISP getIsp() {
		return isp;
	}

	public void setIsp(ISP isp) {
		this.isp = isp;
	}

	public ConnectionType getConnType() {
		return connType;
	}

	public void setConnType(ConnectionType connType) {
		this.connType = connType;
	}

	public Long getDownloadSpeed() {
		return downloadSpeed;
	}

	public void setDownloadSpeed(Long downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}

	public Long getUploadSpeed() {
		return uploadSpeed;
	}

	public void setUploadSpeed(Long uploadSpeed) {
		this.uploadSpeed = uploadSpeed;
	}

	public Token getToken() {
		return token;
	}

	public void setToken(Token token) {
		this.token = token;
	}

	public User getOwner() {
		return owner;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}

	public ReceiptState getReceiptState() {
		return receiptState;
	}

	public void setReceiptState(ReceiptState receiptState) {
		this.receiptState = receiptState;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public Network getNetwork() {
		return network;
	}

	public void setNetwork(Network network) {
		this.network = network;
	}

	public Long getNumTests() {
		return numTests;
	}

	public void setNumTests(Long num) {
		this.numTests = num;
	}

	/**
	 * Adds num to the count, treating a null num as 1 and a null count as 0. Example: count null
	 * and num 5 gives 5; count 5 and num null gives 6. The sum is plain long arithmetic, so it
	 * wraps past Long.MAX_VALUE without an error.
	 */
	public void incrementNumTest(Long num) {
		if (this.numTests != null) {
			this.numTests += num != null ? num : 1;
		} else {
			this.numTests = num != null ? num : 1;
		}
	}

	public Long getLastTestAt() {
		return lastTestAt;
	}

	public void setLastTestAt(Long lastTestAt) {
		this.lastTestAt = lastTestAt;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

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

	/**
	 * Hashes a subset of the fields equals compares, so equal objects always share a hash;
	 * changing any of these fields while the object sits in a HashSet or HashMap leaves it in the
	 * wrong bucket.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(name, isp, connType, token, downloadSpeed, uploadSpeed, locked, deleted);
	}

	/**
	 * instanceof yields false for null and accepts subclasses; id, owner, network, receiptState,
	 * numTests and the other later fields are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Connection) {
			Connection that = (Connection) obj;
			return Objects.equal(this.name, that.name)
					&& Objects.equal(this.created, that.created)
					&& Objects.equal(this.isp, that.isp)
					&& Objects.equal(this.connType, that.connType)
					&& Objects.equal(this.locked, that.locked)
					&& Objects.equal(this.token, that.token)
					&& Objects.equal(this.downloadSpeed, that.downloadSpeed)
					&& Objects.equal(this.uploadSpeed, that.uploadSpeed)
					&& Objects.equal(this.deleted, that.deleted);
		}
		return false;
	}

	@Override
	public String toString() {
		// Prints a subset of fields; owner and network are left out, so printing never calls User
		// or Network toString.
		return MoreObjects.toStringHelper(this)
				.add("name", name)
				.add("created", created)
				.add("isp", isp)
				.add("connType", connType)
				.add("locked", locked)
				.add("token", token)
				.add("downloadSpeed", downloadSpeed)
				.add("uploadSpeed", uploadSpeed)
				.add("receipt", receiptState)
				.toString();
	}
}
