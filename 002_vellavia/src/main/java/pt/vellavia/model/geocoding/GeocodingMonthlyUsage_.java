/*
 * Static metamodel the persistence provider fills at startup, so Criteria queries can filter
 * GeocodingMonthlyUsage by month, year, emailSent or total with typed attributes; primitive fields
 * appear as their wrapper types.
 */
package pt.vellavia.model.geocoding;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(GeocodingMonthlyUsage.class)
public abstract class GeocodingMonthlyUsage_ {

	public static volatile SingularAttribute<GeocodingMonthlyUsage, Long> total;
	public static volatile SingularAttribute<GeocodingMonthlyUsage, Long> month;
	public static volatile SingularAttribute<GeocodingMonthlyUsage, Long> year;
	public static volatile SingularAttribute<GeocodingMonthlyUsage, Boolean> emailSent;
	public static volatile SingularAttribute<GeocodingMonthlyUsage, Long> id;

}
