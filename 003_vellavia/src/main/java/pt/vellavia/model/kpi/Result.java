package pt.vellavia.model.kpi;

import pt.vellavia.model.connection.Connection;

/**
 * Base of the test results sent to the KPI service. KPIManager tells the subtypes apart in JSON
 * through a type label.
 */
public class Result {

    private Long id;

    protected Long timestamp;

    protected Connection connection;

    public Result() {
    }

    public Result(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTimestamp() {
        return timestamp;
    }

}
