package velverix.core.model;

/**
 * The kinds of context change that NotifierHub dispatches; the name is broadcast as the change type.
 */
public enum ContextType {
	/**
	 * Names are broadcast, so a rename changes what receivers see.
	 */
	LOCATION, INTEREST, EVENTS, VARIABLES, TIME
}
