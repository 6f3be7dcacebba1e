/*
 * Stored by name in ResultModel, so renaming a constant breaks existing rows.
 */
package pt.vellavia.model.kpi;

public enum TestLocationType {

    INDOOR,
    OUTDOOR

}
