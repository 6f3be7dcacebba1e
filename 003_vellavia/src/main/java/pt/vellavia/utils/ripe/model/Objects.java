/*
 * List of RIPE objects, bound by Gson under the field's key "object".
 */
package pt.vellavia.utils.ripe.model;

import java.util.List;

public class Objects {

	private List<Object> object;

	public List<Object> getObjects() {
		return object;
	}

	public void setObjects(List<Object> object) {
		this.object = object;
	}
}
