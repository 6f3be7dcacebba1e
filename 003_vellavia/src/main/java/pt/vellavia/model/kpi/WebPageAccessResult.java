/*
 * Holds the average page access time of one measurement, plus the timestamp and connection
 * inherited from Result, and maps to and from WebPageAccessResultModel. Equality compares
 * timestamp, connection and the access time, while the hash uses only the access time, so equal
 * objects hash alike.
 */
package pt.vellavia.model.kpi;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class WebPageAccessResult extends Result{

    private long avgAccessTime;

    public WebPageAccessResult() {
    }

    /**
     * avgAccessTime is unboxed from Long, so a null value throws NullPointerException.
     */
    public WebPageAccessResult(Long timestamp, Long avgAccessTime) {
        super(timestamp);
        this.avgAccessTime = avgAccessTime;
    }

    public long getAvgAccessTime() {
        return avgAccessTime;
    }

    public void setAvgAccessTime(long avgAccessTime) {
        this.avgAccessTime = avgAccessTime;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(avgAccessTime);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof WebPageAccessResult) {
            WebPageAccessResult that = (WebPageAccessResult) obj;
            return Objects.equal(this.timestamp, that.timestamp) &&
                    Objects.equal(this.connection, that.connection) &&
                    Objects.equal(this.avgAccessTime, that.avgAccessTime);
        }
        return false;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("timestamp", timestamp)
                .add("connection", connection)
                .add("avgAccessTime", avgAccessTime)
                .toString();
    }

    /**
     * Only the access time is taken from the model; timestamp and connection are not assigned
     * here.
     */
    public static WebPageAccessResult fromEntity(WebPageAccessResultModel model) {
        WebPageAccessResult entityWebPageAccess = new WebPageAccessResult();
        entityWebPageAccess.setAvgAccessTime(model.getAvgAccessTime());
        return entityWebPageAccess;
    }

    /**
     * Builds the model from the access time of the passed result, not from this instance.
     */
    public WebPageAccessResultModel convertToModel(WebPageAccessResult result) {
        WebPageAccessResultModel modelWebPageAccess = new WebPageAccessResultModel();
        modelWebPageAccess.setAvgAccessTime(result.getAvgAccessTime());
        return modelWebPageAccess;
    }

}
