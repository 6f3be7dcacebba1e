/*
 * JPA entity for the average page access time of one test, stored in WEB_ACCESS_RESULTS and linked
 * back to its ResultModel. The link is the inverse (mappedBy) side, so ResultModel's setter or
 * full constructors set it, and only ResultModel's table holds the join column.
 */
package pt.vellavia.model.kpi;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "WEB_ACCESS_RESULTS")
public class WebPageAccessResultModel {

	@Id
	@GeneratedValue
	private Long id;
	
	private long avgAccessTime;

	@OneToOne(fetch = FetchType.LAZY, mappedBy = "webPageAccessResult")
	private ResultModel result;

	
	public WebPageAccessResultModel() {
		
	}
	
	/**
	 * Unboxes the argument, so null fails with NullPointerException.
	 */
	public WebPageAccessResultModel(Long avgAccessTime) {
		super();
		this.avgAccessTime = avgAccessTime;
	}

	public long getAvgAccessTime() {
		return avgAccessTime;
	}

	public void setAvgAccessTime(long avgAccessTime) {
		this.avgAccessTime = avgAccessTime;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ResultModel getResult() {
		return result;
	}

	public void setResult(ResultModel result) {
		this.result = result;
	}

	/**
	 * Equality and hash use only avgAccessTime, so two rows with the same time and different ids
	 * compare equal.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(avgAccessTime);
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof WebPageAccessResultModel) {
			final WebPageAccessResultModel that = (WebPageAccessResultModel) obj;
			return Objects.equal(this.avgAccessTime, that.avgAccessTime);
		}
		return false;
	}
	
	@Override
	public String toString() {
		// Prints only avgAccessTime, so the lazy result is not loaded.
		return MoreObjects.toStringHelper(this)
				.add("avgAccessTime", avgAccessTime)
				.toString();
	}
	
}
