package velverix.core.model;

/**
 * The active network, sent by its code.
 */
public enum ConnectionType {
	/**
	 * The codes are sent, not the ordinals, so keep each code fixed.
	 */
	NONE(0), WIFI(1), MOBILE(2), OTHER(3);

	private final int code;

	ConnectionType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
