/*
 * JPA static metamodel for TermsConditions, filled by the persistence provider for type-safe
 * Criteria queries on setOn, text and version.
 */
package pt.vellavia.model.terms;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(TermsConditions.class)
public abstract class TermsConditions_ {

	public static volatile SingularAttribute<TermsConditions, Long> setOn;
	public static volatile SingularAttribute<TermsConditions, String> text;
	public static volatile SingularAttribute<TermsConditions, Long> version;

}
