package velverix.core.campaign;

/**
 * Campaign events reported to the server, sent by name.
 */
public enum CampaignEventType {
	/**
	 * Sent by name, so renaming a constant changes what the server receives.
	 */
	CmpTypeClicked, CmpTypeDeleted, CmpPushTypeBtn1, CmpPushTypeBtn2, CmpPushTypeBtn3
}
