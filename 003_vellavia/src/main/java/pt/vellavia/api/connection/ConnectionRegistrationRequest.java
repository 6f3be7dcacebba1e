/*
 * Carries a new connection's data for ConnectionManager.createNewConnection, which serializes it
 * with Gson as the JSON body of its PUT. Three constructors fill growing subsets of the fields.
 * The four-argument one sets only name, token and speeds. The seven-argument one adds network,
 * connection type and device type, and the nine-argument one adds sourceDBType and connTypeFromIP.
 * Fields left null are omitted from the JSON under Gson's default settings.
 */
package pt.vellavia.api.connection;

import com.google.common.base.MoreObjects;

import pt.vellavia.api.network.NetworkEditRequest;
import pt.vellavia.model.connection.ConnectionType;
import pt.vellavia.model.connection.DeviceType;
import pt.vellavia.model.connection.SourceDBType;
import pt.vellavia.model.connection.Token;

public class ConnectionRegistrationRequest {
    private String name;
    /**
     * This is the same Token type that ConnectionManager.doesConnectionExist serializes for its
     * existence check.
     */
    private Token token;
    /**
     * Boxed speeds allow null for an unknown value, which Gson then leaves out.
     */
    private Long downSpeed;
    private Long upSpeed;
    private ConnectionType connType;
    private NetworkEditRequest network;
    private DeviceType deviceType;
    private SourceDBType sourceDBType;
    /**
     * Kept as a String rather than a ConnectionType, so it is sent as given without being checked
     * against the enum's constants.
     */
    private String connTypeFromIP;

    /**
     * Leaves connType, network, deviceType, sourceDBType and connTypeFromIP null, so none of them
     * appear in the serialized request.
     */
    public ConnectionRegistrationRequest(String name, Token token, Long downSpeed, Long upSpeed){
        super();
        this.name = name;
        this.token = token;
        this.downSpeed = downSpeed;
        this.upSpeed = upSpeed;
        this.network = null;
    }

    /**
     * Leaves sourceDBType and connTypeFromIP null.
     */
    public ConnectionRegistrationRequest(String name, Token token, Long downSpeed, Long upSpeed,
                                         NetworkEditRequest network, ConnectionType connType,
                                         DeviceType deviceType){
        super();
        this.name = name;
        this.token = token;
        this.downSpeed = downSpeed;
        this.upSpeed = upSpeed;
        this.network = network;
        this.connType = connType;
        this.deviceType = deviceType;
    }

    /**
     * This constructor takes in account the sourceDBType used in the registration of Connection.
     *
     * @param name String
     * @param token Token
     * @param downSpeed Long
     * @param upSpeed Long
     * @param network NetworkEditRequest
     * @param connType ConnectionType
     * @param deviceType DeviceType
     * @param sourceDBType SourceDBType
     * @param connTypeFromIP String
     */
    public ConnectionRegistrationRequest(String name, Token token, Long downSpeed, Long upSpeed,
                                         NetworkEditRequest network, ConnectionType connType,
                                         DeviceType deviceType, SourceDBType sourceDBType, String connTypeFromIP){
        super();
        this.name = name;
        this.token = token;
        this.downSpeed = downSpeed;
        this.upSpeed = upSpeed;
        this.network = network;
        this.connType = connType;
        this.deviceType = deviceType;
        this.sourceDBType = sourceDBType;
        this.connTypeFromIP = connTypeFromIP;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public Long getDownSpeed() {
        return downSpeed;
    }

    public void setDownSpeed(Long downSpeed) {
        this.downSpeed = downSpeed;
    }

    public Long getUpSpeed() {
        return upSpeed;
    }

    public void setUpSpeed(Long upSpeed) {
        this.upSpeed = upSpeed;
    }

    public NetworkEditRequest getNetwork() {
        return this.network;
    }

    public void setNetwork(NetworkEditRequest network) {
        this.network = network;
    }

    public ConnectionType getConnType() { return connType; }
    public void setConnType(ConnectionType connType) { this.connType = connType; }

    public DeviceType getDeviceType() { return deviceType; }
    public void setDeviceType(DeviceType deviceType) { this.deviceType = deviceType; }

    public SourceDBType getSourceDBType() {
        return sourceDBType;
    }

    public void setSourceDBType(SourceDBType sourceDBType) {
        this.sourceDBType = sourceDBType;
    }

    public String getConnTypeFromIP() {
        return connTypeFromIP;
    }

    public void setConnTypeFromIP(String connTypeFromIP) {
        this.connTypeFromIP = connTypeFromIP;
    }

    /**
     * The log text covers name, token, speeds and network only, leaving out the type fields.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("token", token)
                .add("downSpeed", downSpeed)
                .add("upSpeed", upSpeed)
                .add("network", network)
                .toString();
    }
}
