/*
 * Data source kinds, stored by name on Connection, not by ordinal.
 */
package pt.vellavia.model.connection;

public enum SourceDBType {
	ANACOM_DB, EXTERNAL_DB;
}
