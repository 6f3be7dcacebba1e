/*
 * Static metamodel the persistence provider fills at startup, giving Criteria queries typed
 * attributes for the three float measures, the id and the inverse result association of
 * LatencyResultModel.
 */
package pt.vellavia.model.kpi;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(LatencyResultModel.class)
public abstract class LatencyResultModel_ {

	public static volatile SingularAttribute<LatencyResultModel, ResultModel> result;
	public static volatile SingularAttribute<LatencyResultModel, Float> jitter;
	public static volatile SingularAttribute<LatencyResultModel, Float> packetLoss;
	public static volatile SingularAttribute<LatencyResultModel, Float> avgLatency;
	public static volatile SingularAttribute<LatencyResultModel, Long> id;

}
