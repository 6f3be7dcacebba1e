/*
 * Body of a RIPE whois reply: a link, the matched objects, the parameters returned with the reply
 * and a service name. Gson binds each one to the key named like its field.
 */
package pt.vellavia.utils.ripe.model;

import com.google.gson.annotations.SerializedName;

public class WhoisResources {

	private Link link;

	private Objects objects;

	private Parameters parameters;

	private String service;

	/**
	 * Gson binds this field to the prefixed key "xsi:noNamespaceSchemaLocation", while getXsi and
	 * setXsi keep the short name.
	 */
	@SerializedName("xsi:noNamespaceSchemaLocation")
	private String xsi;

	public Link getLink() {
		return link;
	}

	public void setLink(Link link) {
		this.link = link;
	}

	public Objects getObjects() {
		return objects;
	}

	public void setObjects(Objects objects) {
		this.objects = objects;
	}

	public Parameters getParameters() {
		return parameters;
	}

	public void setParameters(Parameters parameters) {
		this.parameters = parameters;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getXsi() {
		return xsi;
	}

	public void setXsi(String xsi) {
		this.xsi = xsi;
	}

}
