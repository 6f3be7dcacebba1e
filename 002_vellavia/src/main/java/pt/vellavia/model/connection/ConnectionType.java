/*
 * Connection kinds, persisted by ordinal in Connection, Token and ISP tables.
 */
package pt.vellavia.model.connection;

public enum ConnectionType {
	
	CABLE, DSL, MOBILE_2G, MOBILE_3G, MOBILE_4G_LTE, MOBILE_4G_WIMAX, OPTICAL_FIBER, SATTELITE, FIXO_ROUTER, FIXO_WIFI, DADOS_MOVEIS, DADOS_MOVEIS_WIFI;

}
