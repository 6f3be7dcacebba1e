/*
 * Static JPA metamodel for WebPageAccessResultModel; the provider fills these handles at startup
 * for typed Criteria queries on its attributes.
 */
package pt.vellavia.model.kpi;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(WebPageAccessResultModel.class)
public abstract class WebPageAccessResultModel_ {

	public static volatile SingularAttribute<WebPageAccessResultModel, ResultModel> result;
	public static volatile SingularAttribute<WebPageAccessResultModel, Long> avgAccessTime;
	public static volatile SingularAttribute<WebPageAccessResultModel, Long> id;

}
