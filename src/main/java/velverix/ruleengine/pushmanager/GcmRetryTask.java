/*
 * Retries GCM registration five minutes after a failure by running a new GcmRegisterTask, since an
 * AsyncTask executes only once.
 */
package velverix.ruleengine.pushmanager;

import java.util.TimerTask;

class GcmRetryTask extends TimerTask
{
	final GcmRegisterTask task;
	
	GcmRetryTask(GcmRegisterTask gcmTask)
	{
		task = gcmTask;
	}
	
	@Override
    public void run()
    {
		GcmRegisterTask gcmRegTask = new GcmRegisterTask(task.pushManager);
		gcmRegTask.execute();
    }

}
