/*
 * JPA entity in table USER_REGISTRATION that ties a pending account activation to one User row
 * through the username column, along with an activation code of at most 100 characters and an
 * activation deadline. It is built once through the three-argument constructor and then only read,
 * since it has no setters.
 */
package pt.vellavia.model.user.operation;

import com.google.common.base.MoreObjects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import pt.vellavia.model.user.User;

@Entity @Table(name = "USER_REGISTRATION")
public class UserRegistrationOperation {

	/**
	 * The database fills this on insert, so it stays null until the entity is persisted, and
	 * toString shows op_id as null before then.
	 */
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * JPA keeps this counter for optimistic locking, so an update made from a stale copy is
	 * rejected.
	 */
	@Version private Long version;

	private Long limitActivationDate;

	@Column(length=100)
	private String activationCode;

	@OneToOne(fetch = FetchType.EAGER, optional=true)
	@JoinColumn(name="username", nullable=true)
	private User user;

	/**
	 * JPA needs this no-argument constructor to build instances when it loads rows.
	 */
	public UserRegistrationOperation() {
	}

	public UserRegistrationOperation(Long limitActivationDate,
			String activationCode, User user) {
		this.limitActivationDate = limitActivationDate;
		this.activationCode = activationCode;
		this.user = user;
	}

	public Long getId() {
		return id;
	}

	public Long getLimitActivationDate() {
		return limitActivationDate;
	}

	public String getActivationCode() {
		return activationCode;
	}

	public User getUser() {
		return user;
	}

	@Override
	public String toString(){
		return MoreObjects.toStringHelper(this)
				.add("op_id", id)
				.add("code", activationCode)
				.add("user.username ", user == null ? null : user.getUsername())
				.toString();
	}

}
