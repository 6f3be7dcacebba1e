/*
 * Persists application settings as one entity whose values live in four enum-keyed maps, each
 * stored in its own join table. Strings, numbers and booleans are keyed by ConfigurationKey, and
 * version numbers are keyed by OperatingSystem. Typed getters and setters each read or write one
 * entry in the matching map, so a key only has meaning in the map its accessor uses. The maps load
 * eagerly with the entity. On an instance built with the no-argument constructor they stay null
 * until assigned, and entry accessors dereference them with no null check.
 */
package pt.vellavia.model.config;

import java.util.Map;

import javax.persistence.Cacheable;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinTable;
import javax.persistence.MapKeyColumn;
import javax.persistence.MapKeyEnumerated;
import javax.persistence.Table;
import javax.persistence.Version;

/**
 * Cacheable, so the provider may keep loaded instances in its shared second-level cache when the
 * persistence unit's cache mode allows it.
 */
@Entity
@Cacheable
@Table(name = "CONFIGURATION")
public class Configuration {

    /**
     * Generated by the database on insert, so it stays null until the entity is first inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Optimistic-lock counter managed by the provider; an update from a copy whose version no
     * longer matches the stored row is rejected, so changing it through setVersion changes what
     * the update is checked against.
     */
    @Version
    private Long version;
    
    /**
     * Keys are stored by enum constant name, so reordering ConfigurationKey is harmless, but
     * renaming a constant no longer matches rows stored under the old name. Eager fetching keeps
     * the map usable after the persistence context closes.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @JoinTable(name="CONFIGURATION_STRINGS")
    @MapKeyEnumerated(EnumType.STRING)
    @MapKeyColumn(name="CONFIGURATION_KEY", unique = true)
    private Map<ConfigurationKey, String> strings;
    
    /**
     * Holds whole-number settings such as the SMTP port and geocoding limits; setters box
     * primitive longs, and getters return null for absent keys.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @JoinTable(name="CONFIGURATION_NUMBERS")
    @MapKeyEnumerated(EnumType.STRING)
    @MapKeyColumn(name="CONFIGURATION_KEY", unique = true)
    private Map<ConfigurationKey, Long> numbers;
    
    /**
     * Holds flag settings; some getters default an absent key to false, while others unbox the
     * stored value directly.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @JoinTable(name="CONFIGURATION_BOOLEANS")
    @MapKeyEnumerated(EnumType.STRING)
    @MapKeyColumn(name="CONFIGURATION_KEY", unique = true)
    private Map<ConfigurationKey, Boolean> booleans;
    
    /**
     * Maps each OperatingSystem, stored by name in the OS column, to a version number; accessors
     * call it lastUpdates, but the metamodel and query attribute name is versions.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @JoinTable(name="CONFIGURATION_SOFTWARE_UPDATES")
    @MapKeyEnumerated(EnumType.STRING)
    @MapKeyColumn(name="OS", unique = true)
    private Map<OperatingSystem, Long> versions;
    
    /**
     * Used by the persistence provider; the maps stay null here, so entry accessors throw
     * NullPointerException until the maps are assigned.
     */
    public Configuration() {
    }
    
    /**
     * Keeps the caller's map instances rather than copying them, so later changes through either
     * reference are shared.
     */
    public Configuration(final Map<ConfigurationKey, String> strings, final Map<ConfigurationKey, Long> numbers, final Map<ConfigurationKey, Boolean> booleans, final Map<OperatingSystem, Long> versions) {
        this.strings = strings;
        this.numbers = numbers;
        this.booleans = booleans;
        this.versions = versions;
    }

    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return the version
     */
    public Long getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(Long version) {
        this.version = version;
    }

    public String getSmtpServerAddress() {
        // Reads SMTP_SERVER_ADDRESS, the same key that setSmtpServer writes.
        return strings.get(ConfigurationKey.SMTP_SERVER_ADDRESS);
    }
    
    public void setSmtpServer(final String smtpServerAdress) {
        strings.put(ConfigurationKey.SMTP_SERVER_ADDRESS, smtpServerAdress);
    }

    public String getSmtpUsername() {
        return strings.get(ConfigurationKey.SMTP_USERNAME);
    }

    public void setSmtpUsername(final String smtpUsername) {
        strings.put(ConfigurationKey.SMTP_USERNAME, smtpUsername);
    }

    public String getSmtpPassword() {
        return strings.get(ConfigurationKey.SMTP_PASSWORD);
    }

    public void setSmtpPassword(final String smtpPassword) {
        strings.put(ConfigurationKey.SMTP_PASSWORD, smtpPassword);
    }

    public String getSmtpFromAddress() {
        return strings.get(ConfigurationKey.SMTP_FROM_ADDRESS);
    }

    public void setSmtpFromAddress(final String smtpFromAddress) {
        strings.put(ConfigurationKey.SMTP_FROM_ADDRESS, smtpFromAddress);
    }

    public String getSmtpFromName() {
        return strings.get(ConfigurationKey.SMTP_FROM_NAME);
    }

    public void setSmtpFromName(final String smtpFromName) {
        strings.put(ConfigurationKey.SMTP_FROM_NAME, smtpFromName);
    }

    public Long getSmtpPort() {
        // Returns null when no port has been stored.
        return numbers.get(ConfigurationKey.SMTP_SERVER_PORT);
    }

    public void setSmtpPort(long smtpPort) {
        numbers.put(ConfigurationKey.SMTP_SERVER_PORT, smtpPort);
    }

    public boolean isSmtpUseSSL() {
        // The stored Boolean is unboxed, so SMTP_SERVER_SSL must be present in booleans or a
        // NullPointerException is thrown.
        return booleans.get(ConfigurationKey.SMTP_SERVER_SSL);
    }

    public void setSmtpUseSSL(boolean smtpUseSSL) {
        booleans.put(ConfigurationKey.SMTP_SERVER_SSL, smtpUseSSL);
    }

    public String getWebURL() {
        return strings.get(ConfigurationKey.WEB_URL);
    }

    public void setWebURL(String webURL) {
        strings.put(ConfigurationKey.WEB_URL, webURL);
    }

    /**
     * @return the ftpPath
     */
    public String getFtpPath() {
        return strings.get(ConfigurationKey.FTP_PATH);
    }

    public String getSentryDsn() {
        return strings.get(ConfigurationKey.SENTRY_DSN);
    }

    public void setSentryDsn(String dsn){
        strings.put(ConfigurationKey.SENTRY_DSN, dsn);
    }

    /**
     * @param ftpPath the ftpPath to set
     */
    public void setFtpPath(String ftpPath) {
        strings.put(ConfigurationKey.FTP_PATH, ftpPath);
    }

    /**
     * @return the receiptPath
     */
    public String getReceiptPath() {
        return strings.get(ConfigurationKey.RECEIPT_PATH);
    }

    /**
     * @param receiptPath the receiptPath to set
     */
    public void setReceiptPath(String receiptPath) {
        strings.put(ConfigurationKey.RECEIPT_PATH, receiptPath);
    }
    
    /**
     * @return the registerAutoConfirm
     */
    public boolean isRegisterAutoConfirm() {
        // Unboxed like isSmtpUseSSL, so REGISTER_AUTO_CONFIRM must already be stored.
        return booleans.get(ConfigurationKey.REGISTER_AUTO_CONFIRM);
    }

    /**
     * @param registerAutoConfirm the registerAutoConfirm to set
     */
    public void setRegisterAutoConfirm(boolean registerAutoConfirm) {
        booleans.put(ConfigurationKey.REGISTER_AUTO_CONFIRM, registerAutoConfirm);
    }

    public void setIcingaCheckEnabled(boolean enabled) {
        booleans.put(ConfigurationKey.ICINGA_CHECK_ENABLED, enabled);
    }

    public boolean isIcingaCheckEnabled() {
        // Checks presence first so an unset flag reads as false instead of failing on unboxing.
        if(booleans.containsKey(ConfigurationKey.ICINGA_CHECK_ENABLED)) {
            return booleans.get(ConfigurationKey.ICINGA_CHECK_ENABLED);
        }else{
            return false;
        }
    }

    public void setIcingaBaseUrl(String url) {
        strings.put(ConfigurationKey.ICINGA_WEB_BASE, url);
    }

    public String getIcingaBaseUrl() {
        // Returns null when no base URL has been stored.
        return strings.get(ConfigurationKey.ICINGA_WEB_BASE);
    }

    public void setIcingaFilter(String filter) {
        strings.put(ConfigurationKey.ICINGA_FILTER, filter);
    }

    public String getIcingaFilter() {
        return strings.get(ConfigurationKey.ICINGA_FILTER);
    }

    public void setIcingaColumns(String columns) {
        strings.put(ConfigurationKey.ICINGA_COLUMNS, columns);
    }

    public String getIcingaColumns() {
        return strings.get(ConfigurationKey.ICINGA_COLUMNS);
    }

    public void setIcingaCountColumn(String column) {
        strings.put(ConfigurationKey.ICINGA_COUNT_COLUMN, column);
    }

    public String getIcingaCountColumn() {
        return strings.get(ConfigurationKey.ICINGA_COUNT_COLUMN);
    }

    public void setIcingaAuthKey(String authKey) {
        strings.put(ConfigurationKey.ICINGA_AUTH_KEY, authKey);
    }

    public String getIcingaAuthKey() {
        return strings.get(ConfigurationKey.ICINGA_AUTH_KEY);
    }

    public Map<ConfigurationKey, String> getStrings() {
        // Returns the live map, so entries put through it change the entity just as the typed
        // setters do.
        return strings;
    }

    public void setStrings(Map<ConfigurationKey, String> strings) {
        // Replaces the whole map, dropping every entry that the typed accessors wrote to the
        // previous one.
        this.strings = strings;
    }

    public Map<ConfigurationKey, Long> getNumbers() {
        return numbers;
    }

    public void setNumbers(Map<ConfigurationKey, Long> numbers) {
        this.numbers = numbers;
    }

    public Map<ConfigurationKey, Boolean> getBooleans() {
        return booleans;
    }

    public void setBooleans(Map<ConfigurationKey, Boolean> booleans) {
        this.booleans = booleans;
    }

    public Map<OperatingSystem, Long> getLastUpdates() {
        // Returns the versions map itself, keyed by OperatingSystem.
        return versions;
    }

    public void setLastUpdates(Map<OperatingSystem, Long> versions) {
        this.versions = versions;
    }
    
    public void setLastUpdateForOperatingSystem(OperatingSystem os, Long version) {
        // Adds or overwrites the single entry for os, leaving other systems untouched.
        versions.put(os, version);
    }

    public String getGeocodingUrl() {
        return strings.get(ConfigurationKey.GEOCODING_URL);
    }

    public void setGeocodingUrl(String url){
        strings.put(ConfigurationKey.GEOCODING_URL, url);
    }

    public String getGeocodingEmailList() {
        return strings.get(ConfigurationKey.GEOCODING_EMAIL_LIST);
    }

    public void setGeocodingEmailList(String emailList) {
        strings.put(ConfigurationKey.GEOCODING_EMAIL_LIST, emailList);
    }

    public String getGeocodingApiKey() {
        return strings.get(ConfigurationKey.GEOCODING_API_KEY);
    }

    public void setGeocodingApiKey(String apiKey) {
        strings.put(ConfigurationKey.GEOCODING_API_KEY, apiKey);
    }

    public boolean isGeocodingCheckEnabled() {
        // Defaults to false when GEOCODING_CHECK_ENABLED was never stored, like
        // isIcingaCheckEnabled.
        if(booleans.containsKey(ConfigurationKey.GEOCODING_CHECK_ENABLED)) {
            return booleans.get(ConfigurationKey.GEOCODING_CHECK_ENABLED);
        }else{
            return false;
        }
    }

    public void setGeocodingCheckEnabled(boolean isEnabled) {
        booleans.put(ConfigurationKey.GEOCODING_CHECK_ENABLED, isEnabled);
    }

    public Long getGeocodingWarningThreshold() {
        // Percentage used by isGeocodingRequestsOverPercentage; null when unset.
        return numbers.get(ConfigurationKey.GEOCODING_WARNING_THRESHOLD);
    }

    public void setGeocodingWarningThreshold(long threshold) {
        numbers.put(ConfigurationKey.GEOCODING_WARNING_THRESHOLD, threshold);
    }

    public Long getGeocodingMaxFreeRequests() {
        // Null when unset, which isGeocodingRequestsOverPercentage treats as already over the
        // limit.
        return numbers.get(ConfigurationKey.GEOCODING_MAX_FREE_REQUESTS);
    }

    public void setGeocodingMaxFreeRequests(long freeRequests) {
        numbers.put(ConfigurationKey.GEOCODING_MAX_FREE_REQUESTS, freeRequests);
    }

    /**
     * Check if made geocoding requests is over defined percentage
     */
    public boolean isGeocodingRequestsOverPercentage(long made) {
        // The warning count is maxFree * threshold / 100, rounded to nearest. With 2500 free
        // requests and threshold 80 it is 2000, so made 1999 gives false and 2000 gives true. With
        // 999 and 75, 74925 / 100.0 = 749.25 rounds to 749. The product is computed in long before
        // the division. The threshold is unboxed, so it must be set whenever the maximum is.
        if(getGeocodingMaxFreeRequests() == null){
            // If not max free requests are defined assume its over
            return true;
        }
        // Round value to avoid partial values
        long threshold = Math.round(getGeocodingMaxFreeRequests() * getGeocodingWarningThreshold() / 100.0);

        // Inclusive comparison, so reaching the rounded count already counts as over.
        return made >= threshold;
    }

        public Long getAvailableBandwithThreshold() {
        // Returns null when no threshold has been stored; the setter boxes its primitive argument.
        return numbers.get(ConfigurationKey.AVAILABLE_BANDWITH_THRESHOLD);
    }

    public void setAvailableBandwithThreshold(long threshold) {
        numbers.put(ConfigurationKey.AVAILABLE_BANDWITH_THRESHOLD, threshold);
    }

}
