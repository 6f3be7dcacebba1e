/*
 * JPA entity in the RECEIPTS table that attaches a path string, a ReceiptState and submitted and
 * validated times to one Connection. Many receipts may point at the same connection, which is
 * required and loaded eagerly with the receipt. The version column gives optimistic locking, and
 * equals and hashCode compare every field except id and version, reaching into Connection's own
 * equals and hashCode.
 */
package pt.vellavia.model.connection;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

@Entity
@Table(name = "RECEIPTS")
public class Receipt {

	/**
	 * Assigned by the database identity column on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Version
	private Long version;

	private String path;
	private ReceiptState state;
	private Long dateSubmitted;
	private Long dateValidated;

	//get connection as soon as we fetch this object
	@ManyToOne(fetch = FetchType.EAGER, optional = false)
	@JoinColumn(name = "CONNECTION_ID")
	private Connection connection;

	//this constructor is needed by JPA provides
	//do not remove it as it is not used
	public Receipt() {
	}

	/**
	 * Nothing is checked; id and version are left for the provider to fill.
	 */
	public Receipt(String path, ReceiptState state, Long dateSubmitted,
				   Long dateValidated, Connection connection) {
		this.path = path;
		this.state = state;
		this.dateSubmitted = dateSubmitted;
		this.dateValidated = dateValidated;
		this.connection = connection;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getVersion() {
		return version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public ReceiptState getState() {
		return state;
	}

	public void setState(ReceiptState state) {
		this.state = state;
	}

	public Long getDateSubmitted() {
		return dateSubmitted;
	}

	public void setDateSubmitted(Long dateSubmitted) {
		this.dateSubmitted = dateSubmitted;
	}

	public Long getDateValidated() {
		return dateValidated;
	}

	public void setDateValidated(Long dateValidated) {
		this.dateValidated = dateValidated;
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Includes connection, so hashing a receipt also hashes that connection's name, ISP, Token and
	 * speeds.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(path, dateSubmitted, dateValidated, state, connection);
	}

	@Override
	public boolean equals(Object obj) {
		// Receipts with the same path, dates and state but different Connection objects are equal
		// only if those connections are equal by Connection.equals.
		if (obj instanceof Receipt) {
			Receipt that = (Receipt) obj;
			return Objects.equal(this.path, that.path)
					&& Objects.equal(this.dateSubmitted, that.dateSubmitted)
					&& Objects.equal(this.dateValidated, that.dateValidated)
					&& Objects.equal(this.state, that.state)
					&& Objects.equal(this.connection, that.connection);
		}
		return false;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("path", path)
				.add("dateSubmitted", dateSubmitted)
				.add("connType", dateValidated)
				.add("active", dateValidated)
				.add("locked", state)
				.add("token", state)
				.add("connection", connection)
				.toString();
	}
}
