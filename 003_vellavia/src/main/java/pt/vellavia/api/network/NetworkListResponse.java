/*
 * Wraps a list of NetworkDTO so Gson can parse a network-list response body into it.
 */
package pt.vellavia.api.network;

import java.util.List;

public class NetworkListResponse {
	private List<NetworkDTO> networkList;
	
	public NetworkListResponse(List<NetworkDTO> networks) {
		this.networkList = networks;
	}

	public List<NetworkDTO> getNetworkList() {
		return networkList;
	}
	
}
