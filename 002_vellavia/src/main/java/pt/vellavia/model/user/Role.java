package pt.vellavia.model.user;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Maps to the ROLES table. The name is the key that USER_ROLES.role_name points to.
 */
@Entity
@Table(name = "ROLES")
public class Role implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(length = 32, nullable = false)
    private String name;

    @Column(length = 100)
    private String description;

    public Role() {
        // default empty constructor
    }

    public Role(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

}
