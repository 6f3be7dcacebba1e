/*
 * Static JPA metamodel for ResultModel, giving typed attribute handles for Criteria queries in
 * place of field-name strings. The JPA provider fills these static fields when the persistence
 * unit starts, so they are null before that.
 */
package pt.vellavia.model.kpi;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import pt.vellavia.model.config.AgentType;
import pt.vellavia.model.connection.Connection;
import pt.vellavia.model.connection.ConnectionType;
import pt.vellavia.model.connection.ISP;
import pt.vellavia.model.network.Municipality;

/**
 * Each field name must match a persistent ResultModel attribute, and its type must match that
 * attribute's type, boxed for primitives.
 */
@StaticMetamodel(ResultModel.class)
public abstract class ResultModel_ {

	public static volatile SingularAttribute<ResultModel, AgentType> agentType;
	public static volatile SingularAttribute<ResultModel, String> downloadSpeed;
	public static volatile SingularAttribute<ResultModel, Double> downloadSpeedMBPS;
	public static volatile SingularAttribute<ResultModel, Long> signalStrength;
	/**
	 * isp and municipality are the eager many-to-one joins, while latencyResult and the other
	 * result handles point at lazily loaded one-to-one rows.
	 */
	public static volatile SingularAttribute<ResultModel, ISP> isp;
	public static volatile SingularAttribute<ResultModel, Double> latitude;
	public static volatile SingularAttribute<ResultModel, String> ipAddress;
	public static volatile SingularAttribute<ResultModel, Municipality> municipality;
	public static volatile SingularAttribute<ResultModel, TechnologyType> technologyType;
	public static volatile SingularAttribute<ResultModel, String> osArchitecture;
	public static volatile SingularAttribute<ResultModel, LatencyResultModel> latencyResult;
	public static volatile SingularAttribute<ResultModel, WebPageAccessResultModel> webPageAccessResult;
	public static volatile SingularAttribute<ResultModel, String> operatingSystem;
	public static volatile SingularAttribute<ResultModel, String> osVersion;
	/**
	 * Integer because ResultModel.hour is a primitive int.
	 */
	public static volatile SingularAttribute<ResultModel, Integer> hour;
	public static volatile SingularAttribute<ResultModel, ConnectionType> connType;
	/**
	 * Handle for the derived 24-month limit, usable in comparisons such as
	 * CriteriaBuilder.lessThan.
	 */
	public static volatile SingularAttribute<ResultModel, Long> timestampLimit;
	public static volatile SingularAttribute<ResultModel, DownloadUploadResultModel> downloadUploadResult;
	public static volatile SingularAttribute<ResultModel, String> agentVersion;
	public static volatile SingularAttribute<ResultModel, Connection> connection;
	public static volatile SingularAttribute<ResultModel, Long> id;
	public static volatile SingularAttribute<ResultModel, TestLocationType> testLocationType;
	public static volatile SingularAttribute<ResultModel, Long> timestamp;
	public static volatile SingularAttribute<ResultModel, Double> longitude;

}
