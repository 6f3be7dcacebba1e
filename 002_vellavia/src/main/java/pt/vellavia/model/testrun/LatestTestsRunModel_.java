/*
 * JPA static metamodel for LatestTestsRunModel, filled by the persistence provider for type-safe
 * Criteria queries on connection and timestamp.
 */
package pt.vellavia.model.testrun;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import pt.vellavia.model.connection.Connection;

@StaticMetamodel(LatestTestsRunModel.class)
public abstract class LatestTestsRunModel_ {

	public static volatile SingularAttribute<LatestTestsRunModel, Connection> connection;
	public static volatile SingularAttribute<LatestTestsRunModel, Long> timestamp;

}
