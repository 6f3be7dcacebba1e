/*
 * Converts a Connection model into a read-only transfer object for the API. It flattens the ISP
 * into an ISPDTO and, only when asked, wraps the Network in a SimpleNetwork. Instances are built
 * only through the static factories, which all call one private constructor and differ in which
 * ISP and network arguments they pass. Every field except the name, which has a setter, is fixed
 * at construction. Display helpers derive text from the stored connection type and from the ISP
 * held inside the optional network.
 */
package pt.vellavia.api.connection.dto;

import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.List;

import pt.vellavia.model.connection.Connection;
import pt.vellavia.model.connection.ConnectionType;
import pt.vellavia.model.connection.DeviceType;
import pt.vellavia.model.connection.ISP;
import pt.vellavia.model.connection.ReceiptState;
import pt.vellavia.model.connection.SourceDBType;
import pt.vellavia.model.network.Network;

public class ConnectionDTO {
			
	private final Long id;
	private final Long downloadSpeed;
	private final Long uploadSpeed;
	private String name;
	private final long created;
	private final boolean locked;
	private final ISPDTO isp;
	private final ConnectionType connType;
	private final ReceiptState receiptState;
	private final SimpleNetwork network;
	private final Long numTests;
	private final Long lastTestAt;
	private final DeviceType deviceType;
	private final SourceDBType sourceDBType;
	private final String connTypeFromIP;
	 
	 /**
	  * created and locked are stored as primitives, so a null for either is unboxed and throws
	  * NullPointerException. The network is wrapped only when present and left null otherwise.
	  */
	 private ConnectionDTO(Long id, String name, Long created, Boolean locked, Long downloadSpeed, Long uploadSpeed, ISP isp, ConnectionType connType, ReceiptState receiptState, Network network, Long numTests, Long lastTestAt, DeviceType deviceType, SourceDBType sourceDBType, String connTypeFromIP) {
		 
		 super();
		 this.id = id;
		 this.name = name;
		 this.created = created;
		 this.locked = locked;
		 this.downloadSpeed = downloadSpeed;
		 this.uploadSpeed = uploadSpeed;
		 this.isp = ISPDTO.createFromISP(isp);
		 this.connType = connType;
		 this.receiptState = receiptState;
		 this.numTests = numTests;
		 this.lastTestAt = lastTestAt;
		 this.deviceType = deviceType;
		 this.sourceDBType = sourceDBType;
		 this.connTypeFromIP = connTypeFromIP;
	     if (network != null)
	         this.network = new SimpleNetwork(network);
	     else
	        	this.network = null;
	 }
	
	 /**
	  * Passes null for the network, so on the result getNetwork returns null and getNetworkIspName
	  * returns an empty string.
	  */
	 public static ConnectionDTO createFromConnection(final Connection conn){
		 return new ConnectionDTO(conn.getId(), conn.getName(), conn.getCreated(), conn.isLocked(), conn.getDownloadSpeed(), conn.getUploadSpeed(), conn.getIsp(), conn.getConnType(), conn.getReceiptState(), null, conn.getNumTests(), conn.getLastTestAt(), conn.getDeviceType(), conn.getSourceDBType(), conn.getConnTypeFromIP());
	 }
	 
	 /**
	  * Copies another DTO but passes null for both the ISP and the network. The copy therefore has
	  * no SimpleNetwork, and its isp is whatever ISPDTO.createFromISP gives for null.
	  */
	 public static ConnectionDTO createFromConnectionDto(final ConnectionDTO conn){
		 return new ConnectionDTO(conn.getId(), conn.getName(), conn.created, conn.locked, conn.getDownloadSpeed(), conn.getUploadSpeed(), null, conn.getConnectionType(), conn.getReceiptState(), null, conn.getNumTests(), conn.getLastTestAt(), conn.getDeviceType(), conn.getSourceDBType(), conn.getConnTypeFromIP());
	 }
	 
	 /**
	  * The only factory that keeps the connection's network, wrapping it in a SimpleNetwork when
	  * it is non-null.
	  */
	 public static ConnectionDTO createFromConnectionWithNetwork(final Connection conn){
		 return new ConnectionDTO(conn.getId(), conn.getName(), conn.getCreated(), conn.isLocked(), conn.getDownloadSpeed(), conn.getUploadSpeed(), conn.getIsp(), conn.getConnType(), conn.getReceiptState(), conn.getNetwork(), conn.getNumTests(), conn.getLastTestAt(), conn.getDeviceType(), conn.getSourceDBType(), conn.getConnTypeFromIP());
	 }
	 
	 /**
	  * Each element goes through createFromConnection, so no result carries a network. An empty
	  * list yields an empty list, and a null list throws NullPointerException.
	  */
	 public static List<ConnectionDTO> createListFromConnections(final List<Connection> conns){
		 
		 List<ConnectionDTO> result = new ArrayList<ConnectionDTO>();
		 
		 for(Connection conn : conns)
			 result.add(ConnectionDTO.createFromConnection(conn));
		 
		 return result;
	}

	public Long getId() {
		return id;
	}

	public Long getDownloadSpeed() {
		return downloadSpeed;
	}

	public Long getUploadSpeed() {
		return uploadSpeed;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean isLocked() {
		return locked;
	}

	public ISPDTO getIsp() {
		return isp;
	}
	
	/**
	 * Reads the ISP stored inside the network snapshot, not the connection's own isp field.
	 * Returns "" when the network or its ISP is absent, as for any DTO not built with
	 * createFromConnectionWithNetwork.
	 */
	public String getNetworkIspName()
	{
		if (this.network != null && this.network.isp != null)
			return this.network.isp.getName();
		else
			return "";
	}

	public ConnectionType getConnectionType() {
		return connType;
	}
	
	public ReceiptState getReceiptState() {
		return receiptState;
	}
	
	public Long getNumTests() {
		return numTests;
	}

	public Long getLastTestAt() {
		return lastTestAt;
	}

	public SimpleNetwork getNetwork() {
		return network;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public long getCreated() {
		return created;
	}
	
	public SourceDBType getSourceDBType() {
		return sourceDBType;
	}
	
	public String getConnTypeFromIP() {
		return connTypeFromIP;
	}

	/**
	 * Maps the connection type to a Portuguese display label. A null type and any constant outside
	 * the four listed cases both give "Não definido".
	 */
	public String getConnectionTypeStr() {
		String returnStr = "";
		if (this.connType == null)
		{
			return "Não definido";
		}
		
		switch (this.connType)
		{
			case FIXO_WIFI:
			{
				returnStr = "FIXO (Wi-Fi)";
				break;
			}
			case FIXO_ROUTER:
			{
				returnStr = "FIXO (Router)";
				break;
			}
			case DADOS_MOVEIS:
			{
				returnStr = "Dados móveis";
				break;
			}
			case DADOS_MOVEIS_WIFI:
			{
				returnStr = "Dados móveis (Wi-Fi)";
				break;
			}
			default:
			{
				returnStr = "Não definido";
			}
		}
		
		return returnStr;
	}
	
	@Override
	public String toString() {
		// Network, test count, last test time, device type, source database and IP-derived type
		// are left out of this text.
		return MoreObjects.toStringHelper(this).add("id", this.id).add("name", this.name).add("created", this.created)  
				.add("locked", this.locked).add("downSpeed", this.downloadSpeed).add("upSpeed", this.uploadSpeed).add("isp", this.isp).  
				add("connType", this.connType).add("receipt state",this.receiptState).toString();
	}
		
}
