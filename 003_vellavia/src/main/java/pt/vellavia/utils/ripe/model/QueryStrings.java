/*
 * Wraps the query string list. Gson reads it from a nested key named like the field,
 * "queryStrings".
 */
package pt.vellavia.utils.ripe.model;

import java.util.List;

public class QueryStrings {

	private List<ValueObject> queryStrings;

	public List<ValueObject> getQueryStrings() {
		return queryStrings;
	}

	public void setQueryStrings(List<ValueObject> queryStrings) {
		this.queryStrings = queryStrings;
	}

}
