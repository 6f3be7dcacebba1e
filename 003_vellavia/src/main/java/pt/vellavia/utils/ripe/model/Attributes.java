/*
 * Gson binds this list to the JSON key "attribute", taken from the field and not from the getter.
 */
package pt.vellavia.utils.ripe.model;

import java.util.List;

public class Attributes {

	private List<Attribute> attribute;

	public List<Attribute> getAttributes() {
		return attribute;
	}

	public void setAttributes(List<Attribute> attribute) {
		this.attribute = attribute;
	}

}
