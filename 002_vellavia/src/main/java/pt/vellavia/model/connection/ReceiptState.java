/*
 * Review states of a receipt, stored by ordinal on Receipt and Connection.
 */
package pt.vellavia.model.connection;

public enum ReceiptState {
	
	PENDING, VALIDATED, EXPIRED, REJECTED

}
