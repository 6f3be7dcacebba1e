/*
 * Top-level Gson target for a RIPE reply; the whole body sits under the single "whois-resources"
 * key.
 */
package pt.vellavia.utils.ripe.model;

import com.google.gson.annotations.SerializedName;

public class RIPEResponse {

	@SerializedName("whois-resources")
	private WhoisResources whoisResources;

	public WhoisResources getWhoisResources() {
		return whoisResources;
	}

	public void setWhoisResources(WhoisResources whoisResources) {
		this.whoisResources = whoisResources;
	}

}
