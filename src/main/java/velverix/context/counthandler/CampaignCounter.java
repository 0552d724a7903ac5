/*
 * Resets the stored campaigns-shown count to 0 in the SDK's preferences, using the context given
 * at construction.
 */
package velverix.context.counthandler;

import android.content.Context;

import velverix.context.utility.PrefsHelper;

/**
 * The stored count of campaigns shown.
 */
public class CampaignCounter {

	Context context = null;

	public CampaignCounter(Context context) {
		this.context = context;
	}

	public void resetCount() {
		PrefsHelper.putInt("campaignCount", 0, context);
	}
}
