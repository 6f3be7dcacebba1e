/*
 * Keeps one latest-run timestamp per connection: the connection itself is the primary key through
 * the connection_id column, so a connection can have at most one row.
 */
package pt.vellavia.model.testrun;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import pt.vellavia.model.connection.Connection;

/**
 * Time of the latest test run of each connection, one LATEST_TESTS_RUN row per connection.
 */
@Entity
@Table(name = "LATEST_TESTS_RUN")
public class LatestTestsRunModel implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "connection_id")
	private Connection connection;

	private Long timestamp;

	/**
	 * JPA needs a no-argument constructor to build the entities it reads.
	 */
	public LatestTestsRunModel() {
	}

	public LatestTestsRunModel(Connection connection, Long timestamp) {
		this.connection = connection;
		this.timestamp = timestamp;
	}

	public Connection getConnection() {
		return connection;
	}

	public Long getTimestamp() {
		return timestamp;
	}

}
