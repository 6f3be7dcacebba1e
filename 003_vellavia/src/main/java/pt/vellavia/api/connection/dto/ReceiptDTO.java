/*
 * Turns a Receipt model into an API transfer object. It holds the receipt's dates, path and state,
 * plus DTO forms of its connection and of that connection's owner. createFromReceipt is the only
 * way to build one, and the fields have getters only.
 */
package pt.vellavia.api.connection.dto;

import com.google.common.base.MoreObjects;

import pt.vellavia.api.user.dto.UserDTO;
import pt.vellavia.model.connection.Connection;
import pt.vellavia.model.connection.Receipt;
import pt.vellavia.model.connection.ReceiptState;

public class ReceiptDTO {
	
	private Long id;
	private Long dateSubmitted;
	private Long dateValidated;
	private String path;
	private ReceiptState receiptState;
	private ConnectionDTO connection;
	private UserDTO user;
	
	/**
	 * The connection must be non-null, since its owner is read here. It is converted with
	 * createFromConnection, so the nested ConnectionDTO carries no network.
	 */
	private ReceiptDTO(Long id, Long dateSubmitted, Long dateValidated, String path, ReceiptState receiptState, Connection connection) {
		
		super();
		this.id = id;
		this.dateSubmitted = dateSubmitted;
		this.dateValidated = dateValidated;
		this.path = path;
		this.receiptState = receiptState;
		this.connection = ConnectionDTO.createFromConnection(connection);	
		// The owner is converted without its connections, with both boolean flags passed as false.
		this.user = UserDTO.createFromUserWithoutConnections(connection.getOwner(), false, false);
	}
	
	public static ReceiptDTO createFromReceipt(Receipt receipt) {
		return new ReceiptDTO(receipt.getId(), receipt.getDateSubmitted(), receipt.getDateValidated(), receipt.getPath(), receipt.getState(), receipt.getConnection());
	}

	public Long getId() {
		return id;
	}

	public Long getDateSubmitted() {
		return dateSubmitted;
	}

	public Long getDateValidated() {
		return dateValidated;
	}

	public String getPath() {
		return path;
	}

	public ReceiptState getReceiptState() {
		return receiptState;
	}
	
	public ConnectionDTO getConnection() {
		return connection;
	}

	public UserDTO getUser() {
		return user;
	}

	@Override
	public String toString() {
		
		// The path is labelled "receipt" in this text.
		return MoreObjects.toStringHelper(this)
				.add("id", this.id).add("submitted",this.dateSubmitted).add("dateValidated",this.dateValidated).add("receipt",this.path).add("state",this.receiptState).add("connection", this.connection)
				.add("user", this.user)
				.toString();
	}
}
