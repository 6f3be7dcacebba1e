/*
 * Static metamodel for the password recovery entity, which the JPA provider fills at startup.
 * Criteria queries use these typed handles; each field name must match an entity field.
 */
package pt.vellavia.model.user.operation;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import pt.vellavia.model.user.User;

@StaticMetamodel(UserPasswordRecoveryOperation.class)
public abstract class UserPasswordRecoveryOperation_ {

	public static volatile SingularAttribute<UserPasswordRecoveryOperation, String> recoveryCode;
	public static volatile SingularAttribute<UserPasswordRecoveryOperation, Long> limitRecoveryCodeDate;
	public static volatile SingularAttribute<UserPasswordRecoveryOperation, Long> id;
	public static volatile SingularAttribute<UserPasswordRecoveryOperation, Long> version;
	/**
	 * Typed handle for the owning-user association, for joins and filters by user.
	 */
	public static volatile SingularAttribute<UserPasswordRecoveryOperation, User> user;

}
