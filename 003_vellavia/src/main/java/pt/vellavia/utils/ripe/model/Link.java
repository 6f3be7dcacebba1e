/*
 * Holds a RIPE link. The SerializedName annotations let Gson read the keys "xlink:href" and
 * "xlink:type", which contain a colon.
 */
package pt.vellavia.utils.ripe.model;

import com.google.gson.annotations.SerializedName;

public class Link {

	@SerializedName("xlink:href")
	private String xlinkHref;

	@SerializedName("xlink:type")
	private String xlinkType;

	public String getXlinkHref() {
		return xlinkHref;
	}

	public void setXlinkHref(String xlinkHref) {
		this.xlinkHref = xlinkHref;
	}

	public String getXlinkType() {
		return xlinkType;
	}

	public void setXlinkType(String xlinkType) {
		this.xlinkType = xlinkType;
	}

}
