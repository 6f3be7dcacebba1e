/*
 * JPA static metamodel for ISP; connTypes is a SetAttribute, so Criteria queries join the element
 * collection through it rather than reading a single column.
 */
package pt.vellavia.model.connection;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ISP.class)
public abstract class ISP_ {

	public static volatile SingularAttribute<ISP, String> name;
	public static volatile SingularAttribute<ISP, Boolean> active;
	public static volatile SetAttribute<ISP, ConnectionType> connTypes;
	public static volatile SingularAttribute<ISP, Long> id;
	public static volatile SingularAttribute<ISP, Long> version;
}
