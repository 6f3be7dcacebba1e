package pt.vellavia.api.connection;

import java.util.Set;

import pt.vellavia.api.RESTResponse;
import pt.vellavia.api.network.NetworkDTO;

/**
 * Response to createNewConnection API call. If the connection creation wasn't performed
 * due to bad data, errors will have all the errors resulting from the verifications.
 * After a successful operation, a new connection is returned in networkDTO.
 */
public class CreateConnectionResponse extends RESTResponse {
    private Set<ConnectionRegistrationError> errors;
    private NetworkDTO networkDTO;

    /**
     * Success form: errors stays null, so only networkDTO carries data.
     */
    public CreateConnectionResponse(NetworkDTO dto){
        super(true);
        this.networkDTO = dto;
    }

    /**
     * Failure form: networkDTO stays null. errors itself may be null if the 400 body was empty.
     */
    public CreateConnectionResponse(Set<ConnectionRegistrationError> errors){
        super(false);
        this.errors = errors;
    }

    public Set<ConnectionRegistrationError> getErrors() {
        return errors;
    }

    public NetworkDTO getNetworkDTO() {
        return networkDTO;
    }
}
