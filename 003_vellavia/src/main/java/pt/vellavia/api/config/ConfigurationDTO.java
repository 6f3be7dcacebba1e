/*
 * Carries the server configuration between the model Configuration and callers: SMTP settings, web
 * and file paths, per-operating-system update timestamps, and settings for Icinga checks, Sentry
 * and geocoding. createFromConfiguration copies every value out of a Configuration through the
 * private all-arguments constructor. The public no-argument constructor instead leaves every field
 * null or false except an empty lastUpdates map, ready to be filled through setters. Getters and
 * setters are plain field access with no validation.
 */
package pt.vellavia.api.config;

import com.google.common.base.MoreObjects;

import java.util.EnumMap;
import java.util.Map;

import pt.vellavia.model.config.Configuration;
import pt.vellavia.model.config.OperatingSystem;

public class ConfigurationDTO  {

    private String smtpServer;
    private String smtpUsername;
    private String smtpPassword;
    private String smtpFromAddress;
    private String smtpFromName;
    private Long smtpPort;
    private Boolean smtpUseSSL;
    
    private String webURL;
    private String ftpPath;
    private String receiptPath;
	private Boolean registerAutoConfirm;

    /**
     * Keyed by OperatingSystem, holding Long timestamps. The field refers to whichever map was
     * last installed, so addLastUpdateToOperatingSystem writes into that same object.
     */
    private Map<OperatingSystem, Long> lastUpdates;


	/**
	 * Primitive, unlike its Boolean neighbours, so it reads false rather than null when never set.
	 */
	private boolean icingaCheckEnabled;
    private String icingaWebBase;
    private String icingaFilter;
    private String icingaColumns;
	private String icingaCountColumn;
	private String icingaAuthKey;

	private String sentryDsn;

	/**
	 * Boxed, so a DTO from the no-argument constructor holds null here until a setter runs.
	 * Unboxing isGeocodingCheckEnabled() into a boolean then throws NullPointerException. The
	 * all-arguments constructor always stores a value, because it takes a primitive.
	 */
	private Boolean geocodingCheckEnabled;
	private String geocodingApiKey;
	private String geocodingEmailList;
	private String geocodingUrl;
	private Long geocodingWarningThreshold;
	private Long geocodingMaxFreeRequests;
	private Long availableBandwithThreshold;

	public ConfigurationDTO() {
		// EnumMap needs the enum class at creation. Starting with an empty map lets
		// addLastUpdateToOperatingSystem put entries without a null check.
		this.lastUpdates = new EnumMap<OperatingSystem, Long>(OperatingSystem.class);
	}

	/**
	 * Arguments are positional, and many neighbours share a type (runs of Strings and Longs), so a
	 * swapped pair still compiles. Here geocodingUrl comes after the two geocoding Longs, although
	 * its field is declared before them.
	 */
	private ConfigurationDTO(String smtpServer, String smtpUsername, String smtpPassword, String smtpFromAddress,
			String smtpFromName, Long smtpPort, Boolean smtpUseSSL, String webURL, String ftpPath, String receiptPath,
			Boolean registerAutoConfirm, Map<OperatingSystem, Long> lastUpdates, boolean icingaCheckEnabled,
			String icingaWebBase, String icingaFilter, String icingaColumns, String icingaCountColumn, String icingaAuthKey, String sentryDsn,
			boolean geocodingCheckEnabled,
			String geocodingApiKey, String geocodingEmailList,
			Long geocodingWarningThreshold, Long geocodingMaxFreeRequests,
			String geocodingUrl, Long availableBandwithThreshold
			) {
		super();
		this.smtpServer = smtpServer;
		this.smtpUsername = smtpUsername;
		this.smtpPassword = smtpPassword;
		this.smtpFromAddress = smtpFromAddress;
		this.smtpFromName = smtpFromName;
		this.smtpPort = smtpPort;
		this.smtpUseSSL = smtpUseSSL;
		this.ftpPath = ftpPath;
		this.receiptPath = receiptPath;
		this.registerAutoConfirm = registerAutoConfirm;
		this.webURL = webURL;
		// Stores the given map reference without copying it here, so a DTO from
		// createFromConfiguration writes into the map that c.getLastUpdates() returned. If that
		// map is null, addLastUpdateToOperatingSystem throws NullPointerException.
		this.lastUpdates = lastUpdates;
		this.icingaCheckEnabled = icingaCheckEnabled;
        this.icingaWebBase = icingaWebBase;
        this.icingaFilter = icingaFilter;
        this.icingaColumns = icingaColumns;
        this.icingaCountColumn = icingaCountColumn;
		this.icingaAuthKey = icingaAuthKey;
		this.sentryDsn = sentryDsn;
		this.geocodingCheckEnabled = geocodingCheckEnabled;
		this.geocodingApiKey = geocodingApiKey;
		this.geocodingEmailList = geocodingEmailList;
		this.geocodingWarningThreshold = geocodingWarningThreshold;
		this.geocodingMaxFreeRequests = geocodingMaxFreeRequests;
		this.geocodingUrl = geocodingUrl;
		this.availableBandwithThreshold = availableBandwithThreshold;
	}

	/**
	 * Boolean.valueOf boxes the primitive SSL and auto-confirm flags. The argument order must
	 * match the private constructor exactly, and a null c throws NullPointerException at the first
	 * getter.
	 */
	public static ConfigurationDTO createFromConfiguration(Configuration c) {
		return new ConfigurationDTO(c.getSmtpServerAddress(), c.getSmtpUsername(), c.getSmtpPassword(),
				c.getSmtpFromAddress(), c.getSmtpFromName(), c.getSmtpPort(),
				Boolean.valueOf(c.isSmtpUseSSL()), c.getWebURL(),
				c.getFtpPath(), c.getReceiptPath(),
				Boolean.valueOf(c.isRegisterAutoConfirm()), c.getLastUpdates(), c.isIcingaCheckEnabled(),
				c.getIcingaBaseUrl(), c.getIcingaFilter(), c.getIcingaColumns(), c.getIcingaCountColumn(), c.getIcingaAuthKey(), c.getSentryDsn(), c.isGeocodingCheckEnabled(),
				c.getGeocodingApiKey(), c.getGeocodingEmailList(), c.getGeocodingWarningThreshold(), c.getGeocodingMaxFreeRequests(),
				c.getGeocodingUrl(), c.getAvailableBandwithThreshold()
				);
	}

	public String getSmtpServer() {
		return smtpServer;
	}

	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	public String getSmtpUsername() {
		return smtpUsername;
	}

	public void setSmtpUsername(String smtpUsername) {
		this.smtpUsername = smtpUsername;
	}

	public String getSmtpPassword() {
		return smtpPassword;
	}

	public void setSmtpPassword(String smtpPassword) {
		this.smtpPassword = smtpPassword;
	}

	public String getSmtpFromAddress() {
		return smtpFromAddress;
	}

	public void setSmtpFromAddress(String smtpFromAddress) {
		this.smtpFromAddress = smtpFromAddress;
	}

	public String getSmtpFromName() {
		return smtpFromName;
	}

	public void setSmtpFromName(String smtpFromName) {
		this.smtpFromName = smtpFromName;
	}

	public Long getSmtpPort() {
		return smtpPort;
	}

	public void setSmtpPort(Long smtpPort) {
		this.smtpPort = smtpPort;
	}

	/**
	 * Returns the boxed value, which is null on a DTO from the no-argument constructor until set;
	 * isRegisterAutoConfirm behaves the same way.
	 */
	public Boolean isSmtpUseSSL() {
		return smtpUseSSL;
	}

	public void setSmtpUseSSL(Boolean smtpUseSSL) {
		this.smtpUseSSL = smtpUseSSL;
	}

	public String getWebURL() {
		return webURL;
	}

	public void setWebURL(String webURL) {
		this.webURL = webURL;
	}

	public String getFtpPath() {
		return ftpPath;
	}

	public void setFtpPath(String ftpPath) {
		this.ftpPath = ftpPath;
	}

	public String getReceiptPath() {
		return receiptPath;
	}

	public void setReceiptPath(String receiptPath) {
		this.receiptPath = receiptPath;
	}

	public Boolean isRegisterAutoConfirm() {
		return registerAutoConfirm;
	}

	public void setRegisterAutoConfirm(Boolean registerAutoConfirm) {
		this.registerAutoConfirm = registerAutoConfirm;
	}

	public Map<OperatingSystem, Long> getLastUpdates() {
		return lastUpdates;
	}

	public void setLastUpdates(Map<OperatingSystem, Long> lastUpdates) {
		this.lastUpdates = lastUpdates;
	}

	/**
	 * Map put replaces any earlier timestamp for the same os. After setLastUpdates(null), this
	 * call throws NullPointerException.
	 */
	public void addLastUpdateToOperatingSystem(OperatingSystem os, Long timestamp) {
		this.lastUpdates.put(os, timestamp);
	}

	public boolean isIcingaCheckEnabled() {
		return icingaCheckEnabled;
	}

	public void setIcingaCheckEnabled(boolean icingaCheckEnabled) {
		this.icingaCheckEnabled = icingaCheckEnabled;
	}

	public String getIcingaWebBase() {
		return icingaWebBase;
	}

	public void setIcingaWebBase(String icingaWebBase) {
		this.icingaWebBase = icingaWebBase;
	}

	public String getIcingaFilter() {
		return icingaFilter;
	}

	public void setIcingaFilter(String icingaFilter) {
		this.icingaFilter = icingaFilter;
	}

	public String getIcingaColumns() {
		return icingaColumns;
	}

	public void setIcingaColumns(String icingaColumns) {
		this.icingaColumns = icingaColumns;
	}

	public String getIcingaCountColumn() {
		return icingaCountColumn;
	}

	public void setIcingaCountColumn(String icingaCountColumn) {
		this.icingaCountColumn = icingaCountColumn;
	}

	public String getIcingaAuthKey() {
		return icingaAuthKey;
	}

	public void setIcingaAuthKey(String icingaAuthKey) {
		this.icingaAuthKey = icingaAuthKey;
	}

	public String getSentryDsn() {
		return sentryDsn;
	}

	public void setSentryDsn(String sentryDsn) {
		this.sentryDsn = sentryDsn;
	}

	public Boolean isGeocodingCheckEnabled() {
		return geocodingCheckEnabled;
	}

	/**
	 * Takes a primitive, so once this has been called the field can no longer become null through
	 * setters.
	 */
	public void setGeocodingCheckEnabled(boolean geocodingCheckEnabled) {
		this.geocodingCheckEnabled = geocodingCheckEnabled;
	}

	public String getGeocodingApiKey() {
		return geocodingApiKey;
	}

	public void setGeocodingApiKey(String geocodingApiKey) {
		this.geocodingApiKey = geocodingApiKey;
	}

	public String getGeocodingEmailList() {
		return geocodingEmailList;
	}

	public void setGeocodingEmailList(String geocodingEmailList) {
		this.geocodingEmailList = geocodingEmailList;
	}

	public Long getGeocodingWarningThreshold() {
		return geocodingWarningThreshold;
	}

	public void setGeocodingWarningThreshold(Long geocodingWarningThreshold) {
		this.geocodingWarningThreshold = geocodingWarningThreshold;
	}

	public Long getGeocodingMaxFreeRequests() {
		return geocodingMaxFreeRequests;
	}

	public void setGeocodingMaxFreeRequests(Long geocodingMaxFreeRequests) {
		this.geocodingMaxFreeRequests = geocodingMaxFreeRequests;
	}

	public String getGeocodingUrl() {
		return geocodingUrl;
	}

	public void setGeocodingUrl(String geocodingUrl) {
		this.geocodingUrl = geocodingUrl;
	}


	public Long getAvailableBandwithThreshold() {
		return availableBandwithThreshold;
	}

	public void setAvailableBandwithThreshold(Long availableBandwithThreshold) {
		this.availableBandwithThreshold = availableBandwithThreshold;
	}

	@Override
	public String toString() {
		// Lists only the SMTP server, port, user, SSL and sender fields, the web URL, the update
		// map, the two paths and auto-confirm. The SMTP password and the Icinga, Sentry, geocoding
		// and bandwidth settings never appear, and a new field shows up only if it is added here.
		return MoreObjects
				.toStringHelper(this)
				.add("server", this.smtpServer)
				.add("port", this.smtpPort)
				.add("user", this.smtpUsername)
				.add("SSL", this.smtpUseSSL)
				.add("from email", this.smtpFromAddress)
				.add("from name", this.smtpFromName)
				.add("url", this.webURL)
				.add("last updates", this.lastUpdates)
				.add("ftp path", this.ftpPath)
				.add("receipt path",this.receiptPath)
				.add("register auto-confirm", this.registerAutoConfirm)
				.toString();
	}

}
