/*
 * Holds the average download and upload speeds of one measurement on top of the timestamp and
 * connection inherited from Result, and converts to and from DownloadUploadResultModel. Equality
 * compares timestamp, connection and both speeds. The hash uses only the two speeds, so equal
 * objects still hash alike.
 */
package pt.vellavia.model.kpi;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class DownloadUploadResult extends Result{

    private long avgDownloadSpeed;

    private long avgUploadSpeed;

    public DownloadUploadResult() {
    }

    /**
     * The Long speeds are unboxed into long fields, so passing null for either one throws
     * NullPointerException.
     */
    public DownloadUploadResult(Long timestamp, Long avgDownloadSpeed, Long avgUploadSpeed) {
        super(timestamp);
        this.avgDownloadSpeed = avgDownloadSpeed;
        this.avgUploadSpeed = avgUploadSpeed;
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

    @Override
    public int hashCode() {
        return Objects.hashCode(avgDownloadSpeed, avgUploadSpeed);
    }

    @Override
    public boolean equals(Object obj) {
        // Objects.equal boxes the primitive speeds and compares them by value. Anything that is
        // not a DownloadUploadResult, null included, is unequal.
        if (obj instanceof DownloadUploadResult) {
            DownloadUploadResult that = (DownloadUploadResult) obj;
            return Objects.equal(this.timestamp, that.timestamp) &&
                    Objects.equal(this.connection, that.connection) &&
                    Objects.equal(this.avgDownloadSpeed, that.avgDownloadSpeed) &&
                    Objects.equal(this.avgUploadSpeed, that.avgUploadSpeed);
        }
        return false;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("timestamp", timestamp)
                .add("connection", connection)
                .add("avgDownloadSpeed", avgDownloadSpeed)
                .add("avgUploadSpeed", avgUploadSpeed)
                .toString();
    }

    /**
     * Reads only the two speeds from the model; timestamp and connection are not assigned in this
     * method.
     */
    public static DownloadUploadResult fromEntity(DownloadUploadResultModel model) {
        DownloadUploadResult entityDownloadUpload = new DownloadUploadResult();
        entityDownloadUpload.setAvgDownloadSpeed(model.getAvgDownloadSpeed());
        entityDownloadUpload.setAvgUploadSpeed(model.getAvgUploadSpeed());
        return entityDownloadUpload;
    }

    /**
     * Reads from the result argument rather than from this instance, and builds a new model
     * holding just that result's two speeds.
     */
    public DownloadUploadResultModel convertToModel(DownloadUploadResult result) {
        DownloadUploadResultModel modelDownUp = new DownloadUploadResultModel();
        modelDownUp.setAvgDownloadSpeed(result.getAvgDownloadSpeed());
        modelDownUp.setAvgUploadSpeed(result.getAvgUploadSpeed());
        return modelDownUp;
    }
}
