package pt.vellavia.utils.ripe.model;

/**
 * Gson model of a whois attribute, a name and its value.
 */
public class Attribute {

	private String name;

	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
