/*
 * Carries the updated fields of an existing connection; ConnectionManager.editNewConnection
 * serializes it with Gson into the JSON body of its POST. The six-argument constructor leaves
 * network and deviceType null. Gson omits null fields by default, so those keys are absent from
 * that request. The eight-argument constructor fills every field.
 */
package pt.vellavia.api.connection;

import com.google.common.base.MoreObjects;

import pt.vellavia.api.network.NetworkEditRequest;
import pt.vellavia.model.connection.ConnectionType;
import pt.vellavia.model.connection.DeviceType;

public class ConnectionEditRequest {
    private String name;
    /**
     * Speeds are boxed Long, so an unset value stays null and is left out of the JSON under Gson's
     * default settings instead of being sent as zero.
     */
    private Long downSpeed;
    private Long upSpeed;
    private Long ispId;
    private ConnectionType connType;
    private String receiptPath;
    private NetworkEditRequest network;
    private DeviceType deviceType;

    public ConnectionEditRequest(String name, Long downSpeed, Long upSpeed, Long ispId, ConnectionType connType,
                                 String receiptPath){
        super();
        this.name = name;
        this.downSpeed = downSpeed;
        this.upSpeed = upSpeed;
        this.ispId = ispId;
        this.connType = connType;
        this.receiptPath = receiptPath;
    }
    public ConnectionEditRequest(String name, Long downSpeed, Long upSpeed, Long ispId, ConnectionType connType,
                                 String receiptPath, NetworkEditRequest network, DeviceType deviceType){
        super();
        this.name = name;
        this.downSpeed = downSpeed;
        this.upSpeed = upSpeed;
        this.ispId = ispId;
        this.connType = connType;
        this.receiptPath = receiptPath;
        this.network = network;
        this.deviceType = deviceType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Long getIspId() {
        return ispId;
    }

    public void setIspId(Long ispId) {
        this.ispId = ispId;
    }

    public ConnectionType getConnType() {
        return connType;
    }

    public void setConnType(ConnectionType connType) {
        this.connType = connType;
    }

    public String getReceiptPath() {
        return receiptPath;
    }

    public void setReceiptPath(String receiptPath) {
        this.receiptPath = receiptPath;
    }

    /**
     * network has no setter, so it can only be supplied through the eight-argument constructor.
     */
    public NetworkEditRequest getNetwork() {
        return this.network;
    }

    public DeviceType getDeviceType(){
        return this.deviceType;
    }
    public void setDeviceType(DeviceType deviceType){
        this.deviceType = deviceType;
    }

    /**
     * The log text uses the labels ispID and receipt, which differ from the JSON keys ispId and
     * receiptPath, and it leaves out network and deviceType.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("downSpeed", downSpeed)
                .add("upSpeed", upSpeed)
                .add("ispID", ispId)
                .add("connType", connType)
                .add("receipt", receiptPath)
                .toString();
    }
}
