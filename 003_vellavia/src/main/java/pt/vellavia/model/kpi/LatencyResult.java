/*
 * Holds the average latency, jitter and packet loss of one measurement as floats, alongside the
 * timestamp and connection inherited from Result, and maps to and from LatencyResultModel.
 * Equality compares timestamp, connection and the three metrics. The hash covers timestamp and the
 * metrics but not connection, so equal objects still hash alike.
 */
package pt.vellavia.model.kpi;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class LatencyResult extends Result{

    private float avgLatency;

    private float jitter;

    private float packetLoss;


    public LatencyResult() {
    }

    /**
     * The timestamp goes to the Result constructor, and the three metrics are stored exactly as
     * given, with no range checks.
     */
    public LatencyResult(Long timestamp, float avgLatency, float jitter, float packetLoss) {
        super(timestamp);
        this.avgLatency = avgLatency;
        this.jitter = jitter;
        this.packetLoss = packetLoss;
    }

    public float getAvgLatency() {
        return avgLatency;
    }

    public void setAvgLatency(float avgLatency) {
        this.avgLatency = avgLatency;
    }

    public float getJitter() {
        return jitter;
    }

    public void setJitter(float jitter) {
        this.jitter = jitter;
    }

    public float getPacketLoss() {
        return packetLoss;
    }

    public void setPacketLoss(float packetLoss) {
        this.packetLoss = packetLoss;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(timestamp, avgLatency, jitter, packetLoss);
    }

    @Override
    public boolean equals(Object obj) {
        // Objects.equal boxes each float to Float, so comparison follows Float.equals: NaN matches
        // NaN, while 0.0f and -0.0f count as different.
        if (obj instanceof LatencyResult) {
            LatencyResult that = (LatencyResult) obj;
            return Objects.equal(this.timestamp, that.timestamp) &&
                    Objects.equal(this.connection, that.connection) &&
                    Objects.equal(this.avgLatency, that.avgLatency) &&
                    Objects.equal(this.jitter, that.jitter) &&
                    Objects.equal(this.packetLoss, that.packetLoss);
        }
        return false;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("timestamp", timestamp)
                .add("connection", connection)
                .add("avgLatency", avgLatency)
                .add("jitter", jitter)
                .add("packetLoss", packetLoss)
                .toString();
    }

    /**
     * Copies the three metrics from the model into a fresh instance; timestamp and connection are
     * not assigned here.
     */
    public static LatencyResult fromEntity(LatencyResultModel model) {
        LatencyResult entityLatency = new LatencyResult();
        entityLatency.setAvgLatency(model.getAvgLatency());
        entityLatency.setJitter(model.getJitter());
        entityLatency.setPacketLoss(model.getPacketLoss());
        return entityLatency;
    }

    /**
     * Unlike fromEntity, this reads from the current instance. The new model receives only the
     * three metrics.
     */
    public LatencyResultModel convertToModel() {
        LatencyResultModel latencyModel = new LatencyResultModel();
        latencyModel.setAvgLatency(getAvgLatency());
        latencyModel.setJitter(getJitter());
        latencyModel.setPacketLoss(getPacketLoss());
        return latencyModel;
    }
}
