package velverix.ruleengine.pushmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a notification's tap, button or dismissal and hands it to NotificationActionHandler.
 */
public class NotificationActionReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A new handler per broadcast means no state carries over from one action to the next.
		new NotificationActionHandler().handleNotificationAction(context, intent);
	}
}
