/*
 * Counts geocoding usage for one month of one year, with a flag recording whether an email for
 * that period has been sent. The total grows through incrementTotal and is written when the entity
 * is flushed.
 */
package pt.vellavia.model.geocoding;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = GeocodingMonthlyUsage.TABLE_NAME)
public class GeocodingMonthlyUsage implements Serializable {

	protected static final String TABLE_NAME = "GEOCODING_USAGE";

	@Id
	@GeneratedValue
	private Long id;

	/**
	 * Schema generation gives this an eight-byte column defaulting to 0, so inserts that omit it
	 * start at zero.
	 */
	@Column(columnDefinition = "int8 default 0")
	private long total;
	private long month;
	private long year;

	private boolean emailSent;

	public GeocodingMonthlyUsage() {
	}

	public GeocodingMonthlyUsage(long total, long month, long year, boolean emailSent) {
		this.total = total;
		this.month = month;
		this.year = year;
		this.emailSent = emailSent;
	}

	public Long getId() {
		return id;
	}

	public long getTotal() {
		return total;
	}

	/**
	 * Adds one to the in-memory count, e.g. total 41 becomes 42 and is stored on the next flush.
	 */
	public void incrementTotal() {
		this.total++;
	}

	public long getMonth() {
		return month;
	}

	public void setMonth(long month) {
		this.month = month;
	}

	public long getYear() {
		return year;
	}

	public void setYear(long year) {
		this.year = year;
	}

	public boolean isEmailSent() {
		return emailSent;
	}

	public void setEmailSent(boolean emailSent) {
		this.emailSent = emailSent;
	}

}
