/*
 * JPA static metamodel for Receipt; the connection attribute lets a Criteria query join from a
 * receipt to its Connection and filter on Connection_ attributes.
 */
package pt.vellavia.model.connection;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Receipt.class)
public abstract class Receipt_ {

	public static volatile SingularAttribute<Receipt, String> path;
	public static volatile SingularAttribute<Receipt, Long> dateValidated;
	public static volatile SingularAttribute<Receipt, Connection> connection;
	public static volatile SingularAttribute<Receipt, Long> id;
	public static volatile SingularAttribute<Receipt, ReceiptState> state;
	public static volatile SingularAttribute<Receipt, Long> version;
	public static volatile SingularAttribute<Receipt, Long> dateSubmitted;
}
