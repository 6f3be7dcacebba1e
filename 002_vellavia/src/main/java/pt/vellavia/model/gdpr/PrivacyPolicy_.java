/*
 * Static metamodel the persistence provider fills at startup, giving Criteria queries typed
 * references to PrivacyPolicy's columns.
 */
package pt.vellavia.model.gdpr;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(PrivacyPolicy.class)
public abstract class PrivacyPolicy_ {

	public static volatile SingularAttribute<PrivacyPolicy, Long> policyVersion;
	public static volatile SingularAttribute<PrivacyPolicy, Long> createdAt;
	public static volatile SingularAttribute<PrivacyPolicy, String> text;

}
