/*
 * Stores the average download and upload speeds of one test as the inverse side of a one-to-one
 * link with ResultModel. Equality and hashing use only the two speeds and ignore id and result, so
 * two different rows with equal averages compare equal and collide in hash sets.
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
@Table(name = "DOWN_UP_RESULTS")
public class DownloadUploadResultModel {

	@Id
	@GeneratedValue
	private Long id;

	private long avgDownloadSpeed;

	private long avgUploadSpeed;

	/**
	 * mappedBy makes ResultModel's downloadUploadResult field own the foreign key, so setting only
	 * this side does not change the stored link.
	 */
	@OneToOne(fetch = FetchType.LAZY, mappedBy = "downloadUploadResult")
	private ResultModel result;

	public DownloadUploadResultModel() {
	}

	/**
	 * Both arguments are unboxed into primitive fields, so a null speed throws
	 * NullPointerException.
	 */
	public DownloadUploadResultModel(Long avgDownloadSpeed, Long avgUploadSpeed) {
		this.avgDownloadSpeed = avgDownloadSpeed;
		this.avgUploadSpeed = avgUploadSpeed;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getAvgDownloadSpeed() {
		return avgDownloadSpeed;
	}

	public void setAvgDownloadSpeed(long avgDownloadSpeed) {
		this.avgDownloadSpeed = avgDownloadSpeed;
	}

	public long getAvgUploadSpeed() {
		return avgUploadSpeed;
	}

	public void setAvgUploadSpeed(long avgUploadSpeed) {
		this.avgUploadSpeed = avgUploadSpeed;
	}

	public ResultModel getResult() {
		return result;
	}

	public void setResult(ResultModel result) {
		this.result = result;
	}

	@Override
	public int hashCode() {
		// Boxes both speeds, so equal pairs such as (1000, 200) always give equal hashes, matching
		// equals.
		return Objects.hashCode(avgDownloadSpeed, avgUploadSpeed);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DownloadUploadResultModel) {
			DownloadUploadResultModel that = (DownloadUploadResultModel) obj;
			return Objects.equal(this.avgDownloadSpeed, that.avgDownloadSpeed) &&
					Objects.equal(this.avgUploadSpeed, that.avgUploadSpeed);
		}
		return false;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("avgDownloadSpeed", avgDownloadSpeed)
				.add("avgUploadSpeed", avgUploadSpeed).toString();
	}

}
