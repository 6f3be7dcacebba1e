/*
 * JPA static metamodel for Municipality, filled by the persistence provider for type-safe Criteria
 * queries on name and id.
 */
package pt.vellavia.model.network;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Municipality.class)
public abstract class Municipality_ {

	public static volatile SingularAttribute<Municipality, String> name;
	public static volatile SingularAttribute<Municipality, Long> id;

}
