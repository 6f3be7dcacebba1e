package pt.vellavia.api.network;

import pt.vellavia.model.network.Municipality;

/**
 * Municipality as sent to the client: id and name.
 */
public class MunicipalityDTO {

	private Long id;
	private String name;

	public MunicipalityDTO(Municipality municipality) {
		this.id = municipality.getId();
		this.name = municipality.getName();
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
