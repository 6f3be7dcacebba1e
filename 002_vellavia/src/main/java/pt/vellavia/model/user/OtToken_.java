/*
 * JPA static metamodel for OtToken, filled by the persistence provider; cookies is a ListAttribute
 * for the element collection, and the rest are single-valued.
 */
package pt.vellavia.model.user;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(OtToken.class)
public abstract class OtToken_ {

    public static volatile SingularAttribute<OtToken, User> owner;
    public static volatile SingularAttribute<OtToken, Long> createdAt;
    public static volatile ListAttribute<OtToken, String> cookies;
    public static volatile SingularAttribute<OtToken, String> token;

}
