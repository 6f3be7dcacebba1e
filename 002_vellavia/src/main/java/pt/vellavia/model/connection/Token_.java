/*
 * JPA static metamodel for the embeddable Token; Criteria queries reach it through the owning
 * entity, for example root.get(Connection_.token).get(Token_.terminalId) to filter connections by
 * terminal id.
 */
package pt.vellavia.model.connection;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Token.class)
public abstract class Token_ {

	public static volatile SingularAttribute<Token, String> ripeName;
	public static volatile SingularAttribute<Token, String> mnc;
	public static volatile SingularAttribute<Token, ConnectionType> tokenConnType;
	public static volatile SingularAttribute<Token, String> geoLocation;
	public static volatile SingularAttribute<Token, String> ipAddress;
	public static volatile SingularAttribute<Token, String> gatewayMacAddress;
	public static volatile SingularAttribute<Token, String> imsi;
	public static volatile SingularAttribute<Token, String> terminalId;
}
