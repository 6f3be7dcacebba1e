/*
 * JPA static metamodel for Connection: the persistence provider fills each static attribute at
 * startup, and Criteria queries then name Connection fields through these typed handles instead of
 * strings. The fields are null before that initialization, and each name must match a Connection
 * field, so renaming one there means renaming it here.
 */
package pt.vellavia.model.connection;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import pt.vellavia.model.network.Network;
import pt.vellavia.model.user.User;

@StaticMetamodel(Connection.class)
public abstract class Connection_ {

	public static volatile SingularAttribute<Connection, User> owner;
	public static volatile SingularAttribute<Connection, DeviceType> deviceType;
	public static volatile SingularAttribute<Connection, Long> downloadSpeed;
	public static volatile SingularAttribute<Connection, Long> created;
	public static volatile SingularAttribute<Connection, ISP> isp;
	public static volatile SingularAttribute<Connection, Long> uploadSpeed;
	public static volatile SingularAttribute<Connection, SourceDBType> sourceDBType;
	/**
	 * Token is embedded, so this single attribute is the path into the Token_ attributes.
	 */
	public static volatile SingularAttribute<Connection, Token> token;
	public static volatile SingularAttribute<Connection, Network> network;
	public static volatile SingularAttribute<Connection, String> connTypeFromIP;
	public static volatile SingularAttribute<Connection, Long> numTests;
	public static volatile SingularAttribute<Connection, Boolean> deleted;
	public static volatile SingularAttribute<Connection, ConnectionType> connType;
	public static volatile SingularAttribute<Connection, ReceiptState> receiptState;
	public static volatile SingularAttribute<Connection, String> name;
	public static volatile SingularAttribute<Connection, Long> id;
	public static volatile SingularAttribute<Connection, Long> lastTestAt;
	public static volatile SingularAttribute<Connection, Boolean> locked;
}
