/*
 * JPA static metamodel for Network, filled by the persistence provider, naming each mapped
 * attribute for type-safe Criteria queries. The transient TERMINAL_ID constant has no entry
 * because it is not mapped.
 */
package pt.vellavia.model.network;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import pt.vellavia.model.connection.Connection;
import pt.vellavia.model.connection.ISP;
import pt.vellavia.model.connection.Token;

@StaticMetamodel(Network.class)
public abstract class Network_ {

	public static volatile SingularAttribute<Network, Long> downloadSpeedUpdatedAt;
	public static volatile SingularAttribute<Network, Token> simplifiedToken;
	public static volatile SingularAttribute<Network, String> downloadSpeed;
	public static volatile SingularAttribute<Network, Long> created;
	public static volatile SingularAttribute<Network, NetworkType> netType;
	public static volatile SingularAttribute<Network, ISP> isp;
	public static volatile SingularAttribute<Network, String> name;
	public static volatile SingularAttribute<Network, Municipality> municipality;
	public static volatile SingularAttribute<Network, Long> id;
	public static volatile SingularAttribute<Network, Long> version;
	/**
	 * This is a ListAttribute because connections is a one-to-many list mapped by Connection's
	 * network field; Criteria joins through it reach Connection rows.
	 */
	public static volatile ListAttribute<Network, Connection> connections;

}
