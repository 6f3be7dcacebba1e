/*
 * Holds the fields a client sends to edit a network (name, download speed, ISP and municipality
 * ids, type and optional coordinates), and NetworkManager.updateNetwork serializes it to JSON. The
 * three constructors differ in which fields they fill. The id field has a getter but no setter, so
 * it keeps whatever value construction gave it, possibly null. toString lists only id, name,
 * speed, type and coordinates.
 */
package pt.vellavia.api.network;

import com.google.common.base.MoreObjects;

import pt.vellavia.model.network.NetworkType;

public class NetworkEditRequest {
	
	private String name;
	private String downloadSpeed;
	private Long ispId;
	private Long municipalityId;
	private Long id;
	private NetworkType netType;
	private Double latitude;
	private Double longitude;
	
	/**
	 * Leaves id, latitude and longitude null and, unlike the other two constructors, stores
	 * netType as given, even when it is null.
	 */
	public NetworkEditRequest(String name, 
			Long municipalityId,
			String downloadSpeed,
			Long ispId,
			NetworkType netType) {
		super();
		this.name = name;
		this.municipalityId = municipalityId;
		this.downloadSpeed = downloadSpeed;
		this.ispId = ispId;
		this.netType = netType;
	}
	
	/**
	 * A null netType becomes NetworkType.DEFAULT; latitude and longitude stay null.
	 */
	public NetworkEditRequest(Long id, 
			String name, 
			Long municipalityId,
			String downloadSpeed,
			Long ispId,
			NetworkType netType) {
		super();
		this.name = name;
		this.municipalityId = municipalityId;
		this.downloadSpeed = downloadSpeed;
		this.ispId = ispId;
		this.id = id;
		if (netType == null)
			this.netType = NetworkType.DEFAULT;
		else
			this.netType = netType;
	}

	/**
	 * Defaults netType the same way as the previous constructor and also sets the coordinates,
	 * which may be null.
	 */
	public NetworkEditRequest(Long id,
                              String name,
                              Long municipalityId,
                              String downloadSpeed,
                              Long ispId,
                              NetworkType netType,
                              Double latitude,
                              Double longitude) {
        super();
        this.name = name;
        this.municipalityId = municipalityId;
        this.downloadSpeed = downloadSpeed;
        this.ispId = ispId;
        this.id = id;
        if (netType == null)
            this.netType = NetworkType.DEFAULT;
        else
            this.netType = netType;
        this.latitude = latitude;
        this.longitude = longitude;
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

	public Long getIspId() {
		return ispId;
	}

	public void setIspId(Long ispId) {
		this.ispId = ispId;
	}

	public Long getMunicipalityId() {
		return municipalityId;
	}

	public void setMunicipalityId(Long municipalityId) {
		this.municipalityId = municipalityId;
	}

	public Long getId() {
		return id;
	}

	public NetworkType getNetType() {
		return netType;
	}

	public void setNetType(NetworkType netType) {
		this.netType = netType;
	}

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Built with Guava's MoreObjects helper. ispId and municipalityId are not included, so two
     * requests that differ only in those fields print the same.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("name", name)
                .add("download speed", downloadSpeed)
                .add("nettype", netType)
                .add("latitude", latitude)
                .add("longitude", longitude)
                .toString();
    }
}
