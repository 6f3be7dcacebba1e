/*
 * Static metamodel the persistence provider fills at startup, giving Criteria queries typed access
 * to the speeds, the id and the inverse result association of DownloadUploadResultModel.
 */
package pt.vellavia.model.kpi;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DownloadUploadResultModel.class)
public abstract class DownloadUploadResultModel_ {

	public static volatile SingularAttribute<DownloadUploadResultModel, ResultModel> result;
	public static volatile SingularAttribute<DownloadUploadResultModel, Long> avgDownloadSpeed;
	public static volatile SingularAttribute<DownloadUploadResultModel, Long> avgUploadSpeed;
	public static volatile SingularAttribute<DownloadUploadResultModel, Long> id;

}
