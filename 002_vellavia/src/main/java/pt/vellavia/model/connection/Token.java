/*
 * Embeddable value holding the identifiers seen for one connection: ripeName, gateway MAC address,
 * imsi, mnc, geolocation, terminal id, IP address and a ConnectionType, stored as columns of the
 * owning entity's table. The two value constructors reject a null terminalId, while the copy
 * constructor and the setters accept one. equals compares all eight fields and hashCode hashes
 * seven of them, leaving out tokenConnType, which still keeps equal tokens hashing alike.
 */
package pt.vellavia.model.connection;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class Token implements Serializable {
	
	private String ripeName;
	private String gatewayMacAddress;
	private String imsi;
	private String mnc;
	private String geoLocation;
	private String terminalId;
	private String ipAddress;

    private ConnectionType tokenConnType;
	
	//this constructor is needed by JPA provides
	//do not remove it as it is not used
	public Token() {}
	
	/**
	 * Leaves tokenConnType null. All seven parameters are Strings, so passing them in the wrong
	 * order compiles without complaint.
	 */
	public Token(String ripeName, String gatewayMacAddress, String imsi, String mnc,
			String geoLocation, String terminalId, String ipAddress) {
		super();
		this.ripeName = ripeName;
		this.gatewayMacAddress = gatewayMacAddress;
		this.imsi = imsi;
		this.mnc = mnc;
		this.geoLocation = geoLocation;
		// Throws NullPointerException for a null terminalId, so no Token is returned.
		this.terminalId = Objects.requireNonNull(terminalId);
		this.ipAddress = ipAddress;
	}
	
	/**
	 * Same as the other value constructor plus the type; the ConnectionType argument comes before
	 * ipAddress.
	 */
	public Token(String ripeName, String gatewayMacAddress, String imsi, String mnc,
				 String geoLocation, String terminalId, ConnectionType connectionType, String ipAddress) {
		super();
		this.ripeName = ripeName;
		this.gatewayMacAddress = gatewayMacAddress;
		this.imsi = imsi;
		this.mnc = mnc;
		this.geoLocation = geoLocation;
		this.terminalId = Objects.requireNonNull(terminalId);
		this.tokenConnType = connectionType;
		this.ipAddress = ipAddress;
	}

	/**
	 * Field-by-field copy; every field is a String or enum, both immutable, so the copy and the
	 * source share nothing that can change. A null argument throws NullPointerException, and
	 * terminalId is not rechecked, so a null one copies as null.
	 */
	public Token(Token token) {
		super();
		this.ripeName = token.ripeName;
		this.gatewayMacAddress = token.gatewayMacAddress;
		this.imsi = token.imsi;
		this.mnc = token.mnc;
		this.geoLocation = token.geoLocation;
		this.terminalId = token.terminalId;
		this.tokenConnType = token.tokenConnType;
		this.ipAddress = token.ipAddress;
	}

	public String getRIPEName() {
		return ripeName;
	}

	public void setRIPEName(String ripeName) {
		this.ripeName = ripeName;
	}

	public String getGatewayMacAddress() {
		return gatewayMacAddress;
	}

	public void setGatewayMacAddress(String gatewayMacAddress) {
		this.gatewayMacAddress = gatewayMacAddress;
	}

	public String getIMSI() {
		return imsi;
	}

	public void setIMSI(String imsi) {
		this.imsi = imsi;
	}

	public String getMNC() {
		return mnc;
	}

	public void setMNC(String mnc) {
		this.mnc = mnc;
	}

	public String getGeoLocation() {
		return geoLocation;
	}

	public void setGeoLocation(String geoLocation) {
		this.geoLocation = geoLocation;
	}

	public String getTerminalId() {
		return terminalId;
	}

	/**
	 * Unlike the value constructors, accepts null.
	 */
	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public ConnectionType getTokenConnType() {
		return tokenConnType;
	}

	public void setTokenConnType(ConnectionType tokenConnType) {
		this.tokenConnType = tokenConnType;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * Two tokens differing only in tokenConnType get the same hash but are unequal, which
	 * hash-based collections handle.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(ripeName,  gatewayMacAddress, imsi, mnc,
				geoLocation, terminalId, ipAddress);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Token) {
			Token that = (Token) obj;
			return com.google.common.base.Objects.equal(this.ripeName, that.ripeName)
					&& com.google.common.base.Objects.equal(this.gatewayMacAddress, that.gatewayMacAddress)
					&& com.google.common.base.Objects.equal(this.imsi, that.imsi)
					&& com.google.common.base.Objects.equal(this.mnc, that.mnc)
					&& com.google.common.base.Objects.equal(this.geoLocation, that.geoLocation)
					&& com.google.common.base.Objects.equal(this.terminalId, that.terminalId)
					&& com.google.common.base.Objects.equal(this.tokenConnType, that.tokenConnType)
					&& com.google.common.base.Objects.equal(this.ipAddress, that.ipAddress);
		}
		return false;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("ripe name", ripeName)
				.add("gatewayMacAddress", gatewayMacAddress)
				.add("imsi", imsi)
				.add("mcn", mnc)
				.add("geoLocation", geoLocation)
				.add("terminalId", terminalId)
				.add("ipAddress", ipAddress)
				.toString();
	}
}
