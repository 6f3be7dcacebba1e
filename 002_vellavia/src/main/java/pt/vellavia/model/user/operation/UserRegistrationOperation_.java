/*
 * Static metamodel for UserRegistrationOperation, whose attribute handles the JPA provider fills
 * at startup. Type-safe Criteria queries use them, and each field name must match the entity's own
 * field.
 */
package pt.vellavia.model.user.operation;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import pt.vellavia.model.user.User;

@StaticMetamodel(UserRegistrationOperation.class)
public abstract class UserRegistrationOperation_ {

	public static volatile SingularAttribute<UserRegistrationOperation, Long> limitActivationDate;
	public static volatile SingularAttribute<UserRegistrationOperation, Long> id;
	public static volatile SingularAttribute<UserRegistrationOperation, String> activationCode;
	public static volatile SingularAttribute<UserRegistrationOperation, Long> version;
	public static volatile SingularAttribute<UserRegistrationOperation, User> user;

}
