/*
 * Actions the KPI service accepts, each with an integer code. A static map, built once from all
 * constants, turns a code back into its action.
 */
package pt.vellavia.api.kpi;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum KPIServiceAction {

	REQUEST_DOWNLOAD_UPLOAD(10);

    private static final Map<Integer, KPIServiceAction> lookup = new HashMap<Integer, KPIServiceAction>();

    static {
         for (KPIServiceAction s : EnumSet.allOf(KPIServiceAction.class))
              lookup.put(s.getCode(), s);
    }

    private int code;

    private KPIServiceAction(int code) {
         this.code = code;
    }

    public int getCode() {
       return this.code;
    }

    /**
     * Returns null for an unknown code: get(10) gives REQUEST_DOWNLOAD_UPLOAD, and get(11) gives
     * null.
     */
    public static KPIServiceAction get(int code) { 
         return lookup.get(code); 
    }
	
}
