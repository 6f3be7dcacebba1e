/*
 * Stores the latency, jitter and packet loss measured in one test, as the inverse side of a
 * one-to-one link with ResultModel. Equality and hashing use only the three measures, so id and
 * result play no part and two rows with the same figures are equal.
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
@Table(name = "LATENCY_RESULTS")
public class LatencyResultModel {

    @Id
    @GeneratedValue
    private Long id;

    /**
     * These primitive floats stay at 0 when the entity is built through the no-arg constructor.
     */
    private float avgLatency;

    private float jitter;

    private float packetLoss;

    /**
     * mappedBy names ResultModel's latencyResult field as owner of the foreign key, and LAZY asks
     * the provider to defer loading the result until first access.
     */
    @OneToOne(fetch = FetchType.LAZY, mappedBy = "latencyResult")
    private ResultModel result;

  public LatencyResultModel() {
  }

    public LatencyResultModel(float avgLatency, float jitter, float packetLoss) {
        this.avgLatency = avgLatency;
        this.jitter = jitter;
        this.packetLoss = packetLoss;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public ResultModel getResult() {
        return result;
    }

    public void setResult(ResultModel result) {
        this.result = result;
    }

    @Override
    public int hashCode() {
        // Boxes each float to Float, so hashes follow Float.hashCode and agree with equals below.
        return Objects.hashCode(avgLatency, jitter, packetLoss);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LatencyResultModel) {
            LatencyResultModel that = (LatencyResultModel) obj;
            // Objects.equal uses Float.equals, so NaN matches NaN while 0.0f and -0.0f differ;
            // e.g. (12.5, 1.2, 0.0) equals another (12.5, 1.2, 0.0).
            return Objects.equal(this.avgLatency, that.avgLatency) &&
                    Objects.equal(this.jitter, that.jitter) &&
                    Objects.equal(this.packetLoss, that.packetLoss);
        }
        return false;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("avgLatency", avgLatency)
                .add("jitter", jitter).add("packetLoss", packetLoss).toString();
    }

}
