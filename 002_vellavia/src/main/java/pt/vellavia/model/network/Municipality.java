package pt.vellavia.model.network;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Maps to the MUNICIPALITY table. Rows are reference data, so the id is assigned, not generated.
 */
@Entity
@Table(name = "MUNICIPALITY")
public class Municipality implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private Long id;

	private String name;

	public Municipality() {
		// default empty constructor
	}

	public Municipality(Long id, String name) {
		this.id = id;
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
