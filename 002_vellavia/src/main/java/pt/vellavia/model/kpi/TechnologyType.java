/*
 * Stored by name in ResultModel, so renaming a constant breaks existing rows.
 */
package pt.vellavia.model.kpi;

public enum TechnologyType {

    TYPE_2G,
    TYPE_3G,
    TYPE_4G,
    TYPE_5G
    
}
