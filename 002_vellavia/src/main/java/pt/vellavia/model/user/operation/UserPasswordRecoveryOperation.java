/*
 * JPA entity stored in table USER_PASSWORDRECOVERY that pairs a recovery code and its expiry limit
 * with at most one user. The user link is set only through the constructor and can later be
 * cleared with setOwnerNull.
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

@Entity @Table(name = "USER_PASSWORDRECOVERY")
public class UserPasswordRecoveryOperation {
	
	/**
	 * Filled in by the database identity column on insert, so it is null until the entity is
	 * persisted.
	 */
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	
	/**
	 * Managed by the persistence provider for optimistic locking; a stale copy that is merged
	 * fails instead of overwriting newer data.
	 */
	@Version private Long version;
	
	private Long limitRecoveryCodeDate;
	
	@Column(length=100)
	private String recoveryCode;
	
	/**
	 * The join column "username" is nullable, which lets setOwnerNull unlink the row without
	 * deleting it.
	 */
	@OneToOne(fetch = FetchType.EAGER, optional=true)
	@JoinColumn(name="username", nullable=true)
	private User user;

	/**
	 * JPA needs a no-argument constructor to build instances when it loads rows.
	 */
	public UserPasswordRecoveryOperation() {
	}

	public UserPasswordRecoveryOperation(Long limitRecoveryCodeDate,
			String recoveryCode, User user) {
		this.limitRecoveryCodeDate = limitRecoveryCodeDate;
		this.recoveryCode = recoveryCode;
		this.user = user;
	}

	public Long getId() {
		return id;
	}


	public void setId(Long id) {
		this.id = id;
	}


	public Long getLimitRecoveryCodeDate() {
		return limitRecoveryCodeDate;
	}


	public void setLimitRecoveryCodeDate(Long limitRecoveryCodeDate) {
		this.limitRecoveryCodeDate = limitRecoveryCodeDate;
	}


	public String getRecoveryCode() {
		return recoveryCode;
	}


	public void setRecoveryCode(String recoveryCode) {
		this.recoveryCode = recoveryCode;
	}


	public User getUser() {
		return user;
	}
	
	@Override
	public String toString(){
		// Prints only the username rather than the whole user, and prints null when there is no
		// owner.
		return MoreObjects.toStringHelper(this)
				.add("op_id", id)
				.add("code", recoveryCode)
				.add("user.username ", user == null ? null : user.getUsername())
				.toString();
	}
	
	public void setOwnerNull(){
		this.user = null;
	}
	
}
