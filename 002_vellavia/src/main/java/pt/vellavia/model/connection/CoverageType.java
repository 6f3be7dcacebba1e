/*
 * Five coverage levels, each holding a score from 100 down to 0 in steps of 25.
 */
package pt.vellavia.model.connection;

public enum CoverageType {
	
	MUITO_BOA(100), BOA(75), ACEITAVEL(50), MA(25), INEXISTENTE(0);
	
	private int value;
	
	CoverageType(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
}
