/*
 * A package-private snapshot of a Network, exposed as public fields: its id, creation time, name,
 * municipality, ISP, and download speed with its update time. ConnectionDTO builds it and reads
 * its isp field directly to get the ISP name.
 */
package pt.vellavia.api.connection.dto;

import pt.vellavia.model.connection.ISP;
import pt.vellavia.model.network.Municipality;
import pt.vellavia.model.network.Network;

class SimpleNetwork {

	public final Long id;
	public final long created;
	public final String name;
	public final String downloadSpeed;
	public Municipality municipality;
	public final long downloadSpeedUpdatedAt;
	public ISP isp;
	
	public SimpleNetwork(Network network){
		
		this.id = network.getId();
		this.created = network.getCreated();
		this.name = network.getName();
		this.municipality = network.getMunicipality();
		this.downloadSpeed = network.getDownloadSpeed();
		this.downloadSpeedUpdatedAt = network.getDownloadSpeedUpdatedAt();
		this.isp = network.getIsp();
	}
	
}
