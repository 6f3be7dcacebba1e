/*
 * Network category; Network substitutes DEFAULT when no type is given.
 */
package pt.vellavia.model.network;

public enum NetworkType {

	DEFAULT, HOME, HOME2, WORK;
	
}
