package pt.vellavia.utils.ripe.model;

/**
 * Gson model of an entry that holds a single "value".
 */
public class ValueObject {

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
