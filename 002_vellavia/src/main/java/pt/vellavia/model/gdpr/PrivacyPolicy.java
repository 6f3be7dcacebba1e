/*
 * Holds one privacy policy text per row, keyed by a version number the persistence provider
 * generates and stamped with a creation time.
 */
package pt.vellavia.model.gdpr;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = PrivacyPolicy.TABLE_NAME)
public class PrivacyPolicy implements Serializable {

	protected static final String TABLE_NAME = "PRIVACY_POLICY";

	@Id
	@GeneratedValue
	private Long policyVersion;

	@Column(length = 1024000)
	private String text;

	@Column(nullable = false)
	private Long createdAt;

	public PrivacyPolicy() {
	}

	/**
	 * This is the only place createdAt is set, in epoch milliseconds, and no setter exists, so a
	 * new policy should be built here before persisting into the NOT NULL column.
	 */
	public PrivacyPolicy(String text) {
		this.text = text;
		this.createdAt = System.currentTimeMillis();
	}

	public Long getPolicyVersion() {
		return policyVersion;
	}

	public void setPolicyVersion(Long policyVersion) {
		this.policyVersion = policyVersion;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Long getCreatedAt() {
		return createdAt;
	}

}
