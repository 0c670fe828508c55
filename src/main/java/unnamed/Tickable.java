/*
 * Empty package-private interface; implementers gain a type but no methods.
 */
package unnamed;

interface Tickable {
	
}
