/*
 * Wraps the type filter list. Gson reads it from a nested key named like the field, "typeFilters".
 */
package pt.vellavia.utils.ripe.model;

import java.util.List;

public class TypeFilters {

	private List<ValueObject> typeFilters;

	public List<ValueObject> getTypeFilters() {
		return typeFilters;
	}

	public void setTypeFilters(List<ValueObject> typeFilters) {
		this.typeFilters = typeFilters;
	}

}
