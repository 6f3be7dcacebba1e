/*
 * Multipliers that turn a number in each unit into MBPS; DONT_KNOW turns any value into zero.
 */
package pt.vellavia.model.kpi;

public enum UnitMultiplicationFactor {

    MBPS(1.0), GBPS(1000.0), DONT_KNOW(0.0);

    private double factor;

    public double getFactor() {
        return factor;
    }

    UnitMultiplicationFactor(double factor) {
        
        this.factor = factor;
    }
}
