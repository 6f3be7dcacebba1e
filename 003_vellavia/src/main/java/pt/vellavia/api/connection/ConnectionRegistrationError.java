/*
 * Lists the validation errors a connection create or edit can report, each with a fixed integer
 * code.
 */
package pt.vellavia.api.connection;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ConnectionRegistrationError {
    ISP_DOESNT_EXIST(0),
    CONN_TYPE_INVALID_IN_ISP(1),
    INVALID_DOWN_SPEED(2),
    INVALID_UP_SPEED(3),
    INVALID_POSTAL_CODE(4),
    MUNICIPALITY_DOESNT_EXIST(5),
    INVALID_NETWORK(6);

    private static final Map<Integer, ConnectionRegistrationError> lookup
            = new HashMap<Integer, ConnectionRegistrationError>();

    static {
        // Enum constants are built before this block runs, so every code gets mapped. get returns
        // null for a code without a constant: get(4) gives INVALID_POSTAL_CODE, but get(9) gives
        // null.
        for (ConnectionRegistrationError s : EnumSet.allOf(ConnectionRegistrationError.class))
            lookup.put(s.getCode(), s);
    }

    private int code;



    ConnectionRegistrationError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }



    public static ConnectionRegistrationError get(int code) {
        return lookup.get(code);
    }
}
