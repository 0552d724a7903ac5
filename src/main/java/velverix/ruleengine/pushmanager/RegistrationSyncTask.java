/*
 * Scheduled two seconds later by syncRulesWhenReady; runs a forced rule fetch without rechecking
 * the device id.
 */
package velverix.ruleengine.pushmanager;

import java.util.TimerTask;

class RegistrationSyncTask extends TimerTask
{
	final GcmPushRegistry pushManager;
	
	RegistrationSyncTask(GcmPushRegistry pushMgr)
	{
		pushManager = pushMgr;
	}
	
	@Override
	public void run()
	{
		pushManager.fetchRulesForced();
	}

}
