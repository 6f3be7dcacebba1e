/*
 * JPA static metamodel for Configuration: the provider fills each static attribute at startup,
 * giving type-checked handles for Criteria queries. Attribute names follow the entity's fields, so
 * the name is versions rather than lastUpdates.
 */
package pt.vellavia.model.config;

import javax.persistence.metamodel.MapAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Configuration.class)
public abstract class Configuration_ {
    
    public static volatile MapAttribute<Configuration, ConfigurationKey, String> strings;
    public static volatile MapAttribute<Configuration, OperatingSystem, Long> versions;
    public static volatile MapAttribute<Configuration, ConfigurationKey, Long> numbers;
    public static volatile MapAttribute<Configuration, ConfigurationKey, Boolean> booleans;
    public static volatile SingularAttribute<Configuration, Long> id;
    public static volatile SingularAttribute<Configuration, Long> version;
    
}
