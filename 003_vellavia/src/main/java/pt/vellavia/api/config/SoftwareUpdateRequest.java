/*
 * Pairs an operating system with the client's current version number. Both fields are mutable and
 * may be null, and toString renders them as os and currentVersion through Guava's MoreObjects
 * helper.
 */
package pt.vellavia.api.config;

import com.google.common.base.MoreObjects;

import pt.vellavia.model.config.OperatingSystem;

public class SoftwareUpdateRequest  {

	private OperatingSystem os;
	private Long currentVersion;

	public SoftwareUpdateRequest(OperatingSystem os, Long currentVersion) {
		this.os = os;
		this.currentVersion = currentVersion;
	}

	public OperatingSystem getOs() {
		return os;
	}

	public void setOs(OperatingSystem os) {
		this.os = os;
	}

	public Long getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(Long currentVersion) {
		this.currentVersion = currentVersion;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("os", this.os).add("currentVersion", this.currentVersion).toString();
	}
	
}
