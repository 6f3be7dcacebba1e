/*
 * Holds the request parameters returned in a RIPE reply. The annotations map the hyphenated keys
 * "type-filters" and "query-strings", which cannot be Java names, to camel-case fields.
 */
package pt.vellavia.utils.ripe.model;

import com.google.gson.annotations.SerializedName;

public class Parameters {

	@SerializedName("type-filters")
	private TypeFilters typeFilters;

	@SerializedName("query-strings")
	private QueryStrings queryStrings;

	public TypeFilters getTypeFilters() {
		return typeFilters;
	}

	public void setTypeFilters(TypeFilters typeFilters) {
		this.typeFilters = typeFilters;
	}

	public QueryStrings getQueryStrings() {
		return queryStrings;
	}

	public void setQueryStrings(QueryStrings queryStrings) {
		this.queryStrings = queryStrings;
	}

}
