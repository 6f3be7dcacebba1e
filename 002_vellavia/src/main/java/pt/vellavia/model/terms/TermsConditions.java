package pt.vellavia.model.terms;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Each saved text is a new row, and its generated id serves as the version number, like
 * PrivacyPolicy.
 */
@Entity
@Table(name = "TERMS_CONDITIONS")
public class TermsConditions implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long version;

	@Column(length = 1024000)
	private String text;

	@Column(nullable = false)
	private Long setOn;

	public TermsConditions() {
	}

	public TermsConditions(String text) {
		this.text = text;
		this.setOn = System.currentTimeMillis();
	}

	public Long getVersion() {
		return version;
	}

	public String getText() {
		return text;
	}

	public Long getSetOn() {
		return setOn;
	}

}
