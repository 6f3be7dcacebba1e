package pt.vellavia.model.terms;

/**
 * Body of GET /qos/rest/terms: the latest terms and conditions and their version.
 */
public class TermsInfo {

	private Long version;
	private String text;

	public TermsInfo() {
	}

	public TermsInfo(Long version, String text) {
		this.version = version;
		this.text = text;
	}

	public Long getVersion() {
		return version;
	}

	public String getText() {
		return text;
	}

}
