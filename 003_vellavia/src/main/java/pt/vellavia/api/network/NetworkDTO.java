/*
 * Carries one network's data between the model layer and the JSON API: identity, creation time,
 * name, municipality, ISP, download speed with its update time, type and connections. It can be
 * built from raw values, from a Network model object, from another NetworkDTO, or from a single
 * Connection through buildFromConnection, which reads that connection's network and delegates to
 * the value constructor. The nested municipality, ISP and connection objects are produced by their
 * own DTO classes' constructors and factory methods.
 */
package pt.vellavia.api.network;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.vellavia.api.connection.dto.ConnectionDTO;
import pt.vellavia.api.connection.dto.ISPDTO;
import pt.vellavia.model.connection.Connection;
import pt.vellavia.model.network.Network;
import pt.vellavia.model.network.NetworkType;

public class NetworkDTO {

    private Long id;
    private long created;
    private String name;
    private String downloadSpeed;
    private ISPDTO isp;
    private long downloadSpeedUpdatedAt;
    public MunicipalityDTO municipality;
    private NetworkType netType;

    private List<ConnectionDTO> connections;

    /**
     * A null nettype is replaced by NetworkType.DEFAULT, so instances built here never hold a null
     * type; conns is stored by reference, not copied.
     */
    public NetworkDTO(Long id, long created, String name, MunicipalityDTO municipality, String downloadSpeed,
                      long downloadSpeedUpdatedAt, List<ConnectionDTO> conns, ISPDTO isp, NetworkType nettype) {
        super();
        this.created = created;
        this.name = name;
        this.municipality = municipality;
        this.downloadSpeed = downloadSpeed;
        this.downloadSpeedUpdatedAt = downloadSpeedUpdatedAt;
        this.connections = conns;
        this.id = id;
        this.isp = isp;
        if (nettype == null)
        	this.netType = NetworkType.DEFAULT;
        else
        	this.netType = nettype;
    }
    
    /**
     * Municipality and connections stay null when the model has none, while the model's ISP is
     * passed to ISPDTO.createFromISP whatever its value. The type defaults as in the value
     * constructor.
     */
    public NetworkDTO(Network networkPojo) {
		this.id = networkPojo.getId();
		this.created = networkPojo.getCreated();
		this.name = networkPojo.getName();
		this.municipality = (networkPojo.getMunicipality() != null)? new MunicipalityDTO(networkPojo.getMunicipality()) : null;
		this.downloadSpeed = networkPojo.getDownloadSpeed();
		this.downloadSpeedUpdatedAt = networkPojo.getDownloadSpeedUpdatedAt();
		this.connections = (networkPojo.getConnections() != null)? ConnectionDTO.createListFromConnections(networkPojo.getConnections()) : null;
        this.isp = ISPDTO.createFromISP(networkPojo.getIsp());
        if (networkPojo.getNetType() == null)
        	this.netType = NetworkType.DEFAULT;
        else
        	this.netType = networkPojo.getNetType();
	}

    /**
     * Copies the scalars and shares the municipality and ISP objects with the source, but fills a
     * fresh connections list, so adding or removing on one list leaves the other unchanged. The
     * source's connections must be non-null or the loop throws NullPointerException; netType is
     * copied without the DEFAULT substitution.
     */
    public NetworkDTO(NetworkDTO networkDTO) {
        this.id = networkDTO.getId();
        this.created = networkDTO.getCreated();
        this.name = networkDTO.getName();
        this.municipality = networkDTO.getMunicipality();
        this.isp = networkDTO.getIsp();
        this.netType = networkDTO.getNetType();
        this.downloadSpeed = networkDTO.getDownloadSpeed();
        this.downloadSpeedUpdatedAt = networkDTO.getDownloadSpeedUpdatedAt();
        this.connections = new ArrayList<>();

        for (ConnectionDTO conn : networkDTO.connections) {
            this.connections.add(ConnectionDTO.createFromConnectionDto(conn));
        }
    }

	/**
	 * Requires conn.getNetwork() to be non-null. The resulting connections list holds only the
	 * given connection and comes from Arrays.asList, so it is fixed-size: add or remove on it
	 * throws UnsupportedOperationException until setConnections replaces it.
	 */
	public static NetworkDTO buildFromConnection(Connection conn) {
        MunicipalityDTO municipality = conn.getNetwork().getMunicipality() != null 
        	? new MunicipalityDTO(conn.getNetwork().getMunicipality())
        	: null;

        return new NetworkDTO(conn.getNetwork().getId(), conn.getNetwork().getCreated(),
                conn.getNetwork().getName(), municipality, conn.getNetwork().getDownloadSpeed(),
                conn.getNetwork().getDownloadSpeedUpdatedAt(), Arrays.asList(
                ConnectionDTO.createFromConnection(conn)), ISPDTO.createFromISP(conn.getNetwork().getIsp()),conn.getNetwork().getNetType());

    }

    public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(String downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public long getDownloadSpeedUpdatedAt() {
        return downloadSpeedUpdatedAt;
    }

    public void setDownloadSpeedUpdatedAt(long downloadSpeedUpdatedAt) {
        this.downloadSpeedUpdatedAt = downloadSpeedUpdatedAt;
    }

    public List<ConnectionDTO> getConnections() {
        return connections;
    }

    public void setConnections(List<ConnectionDTO> connections) {
        this.connections = connections;
    }

    public ISPDTO getIsp() {
        return isp;
    }

    public void setIsp(ISPDTO isp) {
        this.isp = isp;
    }

	public MunicipalityDTO getMunicipality() {
		return municipality;
	}

	public void setMunicipality(MunicipalityDTO municipality) {
		this.municipality = municipality;
	}

	public NetworkType getNetType() {
		return netType;
	}

	public void setNetType(NetworkType netType) {
		this.netType = netType;
	}
	
}
