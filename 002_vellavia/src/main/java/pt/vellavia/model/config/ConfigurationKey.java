/*
 * Names the setting keys used by Configuration's string, number and boolean maps; constants are
 * persisted by name, so renaming one no longer matches stored rows.
 */
package pt.vellavia.model.config;

public enum ConfigurationKey {

    // Smtp server
    SMTP_SERVER_ADDRESS,

    SMTP_SERVER_PORT,

    SMTP_SERVER_SSL,

    SMTP_USERNAME,

    SMTP_PASSWORD,

    SMTP_FROM_ADDRESS,

    SMTP_FROM_NAME,

    WEB_URL,

    FTP_PATH,

    RECEIPT_PATH,

    REGISTER_AUTO_CONFIRM,

    ICINGA_CHECK_ENABLED,

    ICINGA_WEB_BASE,

    ICINGA_FILTER,

    ICINGA_COLUMNS,

    ICINGA_COUNT_COLUMN,

    ICINGA_AUTH_KEY,

    SENTRY_DSN,

    /**
     * FTP_PORT, ANNOUNCE_TORRENT_URL, TORRENT_URL_BASE and TEST_HOST have no typed accessor in
     * Configuration, so any access goes through the map getters.
     */
    FTP_PORT,

    ANNOUNCE_TORRENT_URL,

    TORRENT_URL_BASE,

    TEST_HOST,

    GEOCODING_CHECK_ENABLED,

    GEOCODING_API_KEY,

    GEOCODING_WARNING_THRESHOLD,

    GEOCODING_EMAIL_LIST,

    GEOCODING_MAX_FREE_REQUESTS,

    GEOCODING_URL,

    AVAILABLE_BANDWITH_THRESHOLD
}
