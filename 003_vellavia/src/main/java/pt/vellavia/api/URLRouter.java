/*
 * Holds the REST path constants that the client joins to a server address to reach each endpoint.
 * REST_ and bare-named constants are relative segments, while most URL_ constants put REST_ROOT in
 * front, so URL_KPI resolves to "/qos/rest/kpi". A few URL_ values nest deeper by building on
 * another URL_ constant instead of REST_ROOT. Every value is a compile-time concatenation, so
 * changing CONTEXT_ROOT moves all derived URL_ paths together.
 */
package pt.vellavia.api;

/**
 * Maps the REST endpoints static paths to improve readability.
 */
public final class URLRouter {

	/**
	 * Base part of the path for all endpoints.
	 */
	public static final String CONTEXT_ROOT = "/qos";

    /**
     * Every absolute endpoint below hangs from here: CONTEXT_ROOT plus "/rest" gives "/qos/rest".
     */
    public static final String REST_ROOT=CONTEXT_ROOT+"/rest";

    public static final String REST_STATS_PUBLIC = "/stats";
    public static final String URL_STATS_PUBLIC=REST_ROOT+REST_STATS_PUBLIC;

    public static final String DEV_ROOT = "/dev";
    /**
     * Development endpoints nest under this prefix, so URL_DEV_DELETE_USER becomes
     * "/qos/rest/dev/delete_user".
     */
    public static final String URL_DEV=REST_ROOT+DEV_ROOT;

    public static final String DEV_DELETE_USER = "/delete_user";
    public static final String URL_DEV_DELETE_USER=URL_DEV+DEV_DELETE_USER;

    public static final String DEV_DELETE_CONNECTION = "/delete_connection";
    public static final String URL_DEV_DELETE_CONNECTION=URL_DEV+DEV_DELETE_CONNECTION;

    public static final String REST_CONFIG_ADMIN = "/admin/config";
    public static final String URL_CONFIG=REST_ROOT+REST_CONFIG_ADMIN;

    public static final String REST_AUTH = "/auth";
    public static final String URL_AUTH=REST_ROOT+REST_AUTH;
    /**
     * Built on URL_AUTH rather than REST_ROOT, giving "/qos/rest/auth/logout", the path
     * AuthManager.logout requests.
     */
    public static final String URL_AUTH_LOGOUT=URL_AUTH+"/logout";

    public static final String REST_KPI = "/kpi";

    public static final String URL_KPI=REST_ROOT+REST_KPI;

    public static final String REST_MGMT_USER = "/user";
    public static final String URL_MGMT_USER=REST_ROOT+REST_MGMT_USER;

    public static final String REST_MGMT_USER_ADMIN = "/admin/user";
    public static final String URL_MGMT_USER_ADMIN=REST_ROOT+REST_MGMT_USER_ADMIN;

    public static final String REST_MGMT_USER_ADMIN_LIST = "/admin/user/list";
    public static final String URL_MGMT_USER_ADMIN_LIST=REST_ROOT+REST_MGMT_USER_ADMIN_LIST;

    public static final String REST_DOWNLOAD_INFO = "/download";
    public static final String REST_ONETIME_TOKEN = "/ottoken";
    public static final String URL_MGMT_ONETIME_TOKEN=REST_ROOT+REST_ONETIME_TOKEN;

    public static final String REST_UNDO_DELETE_USER = "/undo_delete";
    
    public static final String REST_PW_RECOVERY = "/recovery";
    /**
     * Nested under the user path: "/qos/rest/user" plus "/recovery" gives
     * "/qos/rest/user/recovery", and URL_MGMT_USER_PROFILE follows the same pattern.
     */
    public static final String URL_PW_RECOVERY=URL_MGMT_USER+REST_PW_RECOVERY;

    public static final String REST_MGMT_USER_PROFILE = "/profile";
    public static final String URL_MGMT_USER_PROFILE=URL_MGMT_USER+REST_MGMT_USER_PROFILE;

    public static final String REST_MGMT_ISP_ADMIN = "/admin/isp";
    public static final String URL_MGMT_ISP_ADMIN=REST_ROOT+REST_MGMT_ISP_ADMIN;

    public static final String REST_MGMT_ISP_ADMIN_LIST = "/admin/isp/list";
    public static final String REST_MGMT_ISP_ADMIN_LIST_ALL = "/admin/isp/listall";
    public static final String URL_MGMT_ISP_ADMIN_LIST=REST_ROOT+REST_MGMT_ISP_ADMIN_LIST;
    public static final String URL_MGMT_ISP_ADMIN_LIST_ALL=REST_ROOT+REST_MGMT_ISP_ADMIN_LIST_ALL;

    public static final String REST_MGMT_ISP = "/isp";
    /**
     * These private segments concatenate to the same text as the spelled-out literals above, for
     * example ADMIN_PATH + REST_MGMT_ISP + LIST_PATH equals "/admin/isp/list", the value of
     * REST_MGMT_ISP_ADMIN_LIST.
     */
    private static final String ADMIN_PATH = "/admin";
    private static final String LIST_PATH = "/list";
	private static final String LIST_ALL_PATH = "/listall";
    public static final String URL_MGMT_ISP=REST_ROOT+REST_MGMT_ISP;

    public static final String REST_MGMT_CONNECTION = "/connection";
    public static final String URL_MGMT_CONNECTION=REST_ROOT+REST_MGMT_CONNECTION;

    public static final String REST_MGMT_CONNECTION_ADMIN = "/admin/connection";
    public static final String URL_MGMT_CONNECTION_ADMIN=REST_ROOT+REST_MGMT_CONNECTION_ADMIN;

    public static final String REST_STATS_CONNECTION = "/connection/stats";
    public static final String URL_STATS_CONNECTION=REST_ROOT+REST_STATS_CONNECTION;

    /**
     * Despite its URL_ prefix this holds only the relative segment "/ipinfo", with no REST_ROOT in
     * front.
     */
    public static final String URL_CONNECTION_INFO_BY_IP = "/ipinfo";

    public static final String REST_MGMT_CHARACTERIZATION = "/characterization";
    public static final String URL_MGMT_CHARACTERIZATION=REST_ROOT+REST_MGMT_CHARACTERIZATION;

    public static final String REST_MGMT_NETWORK = "/network";

    public static final String REST_MGMT_MUNICIPALITY = "/municipality";
    public static final String URL_MGMT_MUNICIPALITY=REST_ROOT+REST_MGMT_MUNICIPALITY;

    /**
     * The "{id}" segment is a path template variable, replaced by a connection identifier before
     * the path is requested.
     */
    public static final String CONNECTION_RESULTS_BASE = "/connection/{id}/results";

    /**
     * These result type names carry no leading slash, unlike the paths above, so joining one to
     * CONNECTION_RESULTS_BASE needs a "/" between them.
     */
    public static final String DOWNLOAD = "download";
    public static final String UPLOAD = "upload";
    public static final String LATENCY = "latency";
    public static final String JITTER = "jitter";
    public static final String HTTP = "http";
	public static final String PKTLOSS = "pktloss";

	public static final String REST_MGMT_RECEIPT_ADMIN = "/admin/receipt";
    public static final String URL_MGMT_RECEIPT_ADMIN = REST_ROOT+REST_MGMT_RECEIPT_ADMIN;

	public static final String REST_STATS_ADMIN = "/admin/stats";
    public static final String URL_STATS_ADMIN = REST_ROOT+REST_STATS_ADMIN;

	/**
	 * VersionManager.getLastVersion joins this relative segment straight onto its server argument.
	 */
	public static final String REST_UPDATE = "/update";
	public static final String AGENT_SERVICE = "/agents";
	public static final String URL_UPDATE = REST_ROOT+REST_UPDATE;

	public static final String REST_AVAILABILITY = "/availability";
	public static final String URL_AVAILABILITY = REST_ROOT+REST_AVAILABILITY;

	public static final String TERMS_CONDITIONS = "/terms";

	public static final String PRIVACY_POLICY = "/privacypolicy";
	public static final String URL_PRIVACY_POLICY = REST_ROOT+PRIVACY_POLICY;

	public static final String REST_MGMT_GEOCODING = "/geocoding";
}
