/*
 * Lists the errors an ISP registration can report, each tied to a fixed integer code. A static map
 * from code to constant is filled once at class initialization. get returns null for an unknown
 * code: get(3) gives NO_CONN_TYPES_DEFINED, while get(4) gives null.
 */
package pt.vellavia.api.connection;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ISPRegistrationError {
    ISP_EXISTS(0),
    NAME_INVALID(1),
    RIPE_NAME_INVALID(2),
    NO_CONN_TYPES_DEFINED(3);

    private static final Map<Integer, ISPRegistrationError> lookup
            = new HashMap<Integer, ISPRegistrationError>();

    static {
        for (ISPRegistrationError s : EnumSet.allOf(ISPRegistrationError.class))
            lookup.put(s.getCode(), s);
    }

    private int code;

    ISPRegistrationError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ISPRegistrationError get(int code) {
        return lookup.get(code);
    }
}
