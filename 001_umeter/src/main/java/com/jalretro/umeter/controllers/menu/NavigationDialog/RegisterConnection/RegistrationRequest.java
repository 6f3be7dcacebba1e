/*
 * Holds a single ConnectionRegistrationRequest shared by the registration dialog steps. It is
 * created lazily on first access, and after clearRequest the next access builds a fresh one.
 */
package com.jalretro.umeter.controllers.menu.NavigationDialog.RegisterConnection;

import pt.vellavia.api.connection.ConnectionRegistrationRequest;
import pt.vellavia.api.network.NetworkDTO;
import pt.vellavia.api.network.NetworkEditRequest;

public class RegistrationRequest {

    private ConnectionRegistrationRequest registrationRequest;

    /**
     * The nested holder creates the instance on the first getSingleton call, relying on class
     * initialisation.
     */
    private static class RegistrationRequestHolder {
        public static RegistrationRequest instance = new RegistrationRequest();
    }

    public static RegistrationRequest getSingleton() {
        return RegistrationRequestHolder.instance;
    }

    public ConnectionRegistrationRequest getRequest() {
        return getRequest(null);
    }

    /**
     * With no request yet, it builds one whose network is empty, or seeded with the id and name of
     * dto. An existing request whose network has no id gets a new network from a non-null dto,
     * dropping fields set earlier. A request whose network already has an id is returned
     * unchanged.
     */
    public ConnectionRegistrationRequest getRequest(NetworkDTO dto) {

        if(registrationRequest == null){
            registrationRequest = new ConnectionRegistrationRequest(null,null,null,null,null,null,null,null, null);

            if (dto == null) {
                registrationRequest.setNetwork(new NetworkEditRequest(null,null,null,null,null));
            } else {
                registrationRequest.setNetwork(new NetworkEditRequest(dto.getId(),dto.getName(),null,null,null, null));
            }

        } else if (registrationRequest.getNetwork().getId() == null) {
            if (dto != null) {
                registrationRequest.setNetwork(new NetworkEditRequest(dto.getId(),dto.getName(),null,null,null,null));
            }
        }

        return registrationRequest;
    }

    public void clearRequest() {
        registrationRequest = null;
    }

}
