package pt.vellavia.api.connection.dto;

import pt.vellavia.model.connection.ISP;

/**
 * ISP as sent to the client: id and name.
 */
public class ISPDTO {

	private Long id;
	private String name;

	public ISPDTO(Long id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Gives null for a null ISP.
	 */
	public static ISPDTO createFromISP(ISP isp) {
		return isp == null ? null : new ISPDTO(isp.getId(), isp.getName());
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
