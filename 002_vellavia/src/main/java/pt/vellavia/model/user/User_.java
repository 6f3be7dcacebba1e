/*
 * JPA static metamodel for User, filled by the persistence provider, naming each mapped attribute
 * for type-safe Criteria queries. The collection mappings otTokens, roles, nameList and
 * connections are ListAttributes, and every other attribute is single-valued.
 */
package pt.vellavia.model.user;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import pt.vellavia.model.connection.Connection;
import pt.vellavia.model.gdpr.PrivacyPolicy;

@StaticMetamodel(User.class)
public abstract class User_ {

    public static volatile SingularAttribute<User, String> secretQuestion;
    public static volatile SingularAttribute<User, String> secondaryEmail;
    public static volatile SingularAttribute<User, Long> postalCode3;
    public static volatile SingularAttribute<User, Long> postalCode4;
    public static volatile SingularAttribute<User, Long> deleteAt;
    public static volatile ListAttribute<User, OtToken> otTokens;
    public static volatile SingularAttribute<User, PrivacyPolicy> privacyPolicy;
    public static volatile SingularAttribute<User, Long> ppAcceptedAt;
    public static volatile ListAttribute<User, Role> roles;
    public static volatile SingularAttribute<User, AdminAuthStatus> adminAuthStatus;
    /**
     * Typed Boolean, the boxed form of the entity's primitive active field.
     */
    public static volatile SingularAttribute<User, Boolean> active;
    public static volatile SingularAttribute<User, Long> version;
    public static volatile SingularAttribute<User, String> secretAnswer;
    /**
     * Typed char[] to match the entity's password field.
     */
    public static volatile SingularAttribute<User, char[]> password;
    public static volatile SingularAttribute<User, String> name;
    public static volatile SingularAttribute<User, Long> creationTimestamp;
    /**
     * Criteria queries on nameList match single name parts, which hold ciphertext after
     * setEncryptedName.
     */
    public static volatile ListAttribute<User, String> nameList;
    public static volatile SingularAttribute<User, String> doubleAuthCode;
    public static volatile SingularAttribute<User, String> email;
    public static volatile ListAttribute<User, Connection> connections;
    public static volatile SingularAttribute<User, String> username;
}
