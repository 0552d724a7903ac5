package velverix.context.storage;

/**
 * The tables of the context store; each table is named by the constant's name.
 */
public enum TableType {
	/**
	 * Each name is a table name, so renaming a constant loses its existing table.
	 */
	ELocationMatchedtbl, EWifiMatchedTbl, ELocationCachedTbl
}
