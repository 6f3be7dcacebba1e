/*
 * Device platforms recorded on Connection, stored there by ordinal position.
 */
package pt.vellavia.model.connection;

public enum DeviceType {

	WINDOWS, MAC_OS, ANDROID, IOS;
}
