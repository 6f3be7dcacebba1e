package pt.vellavia.utils.linkConsultingRequest;

import pt.vellavia.model.connection.SourceDBType;

/**
 * What the server knows about the ISP of an IP address. connectionType is the text the client
 * compares, "mobile" or "non-residential".
 */
public class LinkIspResponseDTO {

	private Long ispId;
	private String isp;
	private String connectionType;
	private SourceDBType sourceDBType;

	public LinkIspResponseDTO(Long ispId, String isp, String connectionType, SourceDBType sourceDBType) {
		this.ispId = ispId;
		this.isp = isp;
		this.connectionType = connectionType;
		this.sourceDBType = sourceDBType;
	}

	public Long getIspId() {
		return ispId;
	}

	public String getIsp() {
		return isp;
	}

	public String getConnectionType() {
		return connectionType;
	}

	public SourceDBType getSourceDBType() {
		return sourceDBType;
	}

}
