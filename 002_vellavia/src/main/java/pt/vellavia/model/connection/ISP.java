/*
 * JPA entity in the ISPS table holding a name, an active flag and the set of ConnectionType values
 * offered, that set kept in ISP_CONNECTION_TYPES and loaded eagerly with each ISP. Ids come from a
 * sequence, and the version column gives optimistic locking: the provider bumps it on each update
 * and rejects an update made from a stale copy. equals and hashCode use only name and active.
 */
package pt.vellavia.model.connection;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OrderColumn;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Version;

@Entity
@Table(name = "ISPS")
public class ISP implements Serializable {

	/**
	 * allocationSize 1 fetches one sequence value per insert, and the sequence starts at 100.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ISP_ID_GEN")
	@SequenceGenerator(name = "ISP_ID_GEN", sequenceName = "ISP_ID_GEN", initialValue = 100, allocationSize = 1)
	private Long id;

	@Version
	private Long version;

	private String name;

	private boolean active;

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "ISP_CONNECTION_TYPES",
			joinColumns = @JoinColumn(name = "ISP_ID", referencedColumnName = "ID"))
	@Column(name = "CONN_TYPE", nullable = false)
	@OrderColumn(name = "INDEX")
	private Set<ConnectionType> connTypes;

	//this constructor is needed by JPA provides
	//do not remove it as it is not used
	public ISP() {
	}

	/**
	 * Keeps the caller's set itself, not a copy, so later setConnTypes calls change that same set.
	 */
	public ISP(String name, boolean active, Set<ConnectionType> connTypes) {
		this.name = name;
		this.active = active;
		this.connTypes = connTypes;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Set<ConnectionType> getConnTypes() {
		return connTypes;
	}

	/**
	 * Refills the existing set in place instead of swapping the reference. Throws
	 * NullPointerException when the field is still null, as after the no-arg constructor, or when
	 * the argument is null; passing the set from getConnTypes empties it, because clear runs
	 * before addAll.
	 */
	public void setConnTypes(Set<ConnectionType> connTypes) {
		this.connTypes.clear();
		this.connTypes.addAll(connTypes);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(name, active);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ISP) {
			ISP that = (ISP) obj;
			return Objects.equal(this.name, that.name)
					&& Objects.equal(this.active, that.active);
		}
		return false;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("name", name)
				.add("active", active)
				.toString();
	}
}
