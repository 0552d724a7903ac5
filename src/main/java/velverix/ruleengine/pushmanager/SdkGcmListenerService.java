/*
 * Receives GCM push payloads and hands their message string to PushMessageHandler, either as the
 * service callback with the application context or through two overloads that take a caller's
 * Context. Exceptions from dispatch are swallowed, so a bad payload never escapes the callback.
 */
package velverix.ruleengine.pushmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class SdkGcmListenerService extends GcmListenerService
{


	@Override
	public void onMessageReceived(String from, Bundle data)
	{
		String message = data.getString("message");
		
		PushMessageHandler pushHandler = new PushMessageHandler();
		try
		{
			pushHandler.dispatchMessage(message,	this.getApplicationContext());
		}
		catch (Exception exc)
		{
		}
	}
	
	public void onMessageReceived(String from, Bundle data,Context context)
	{
		try
		{
			String message = data.getString("message");
			PushMessageHandler pushHandler = new PushMessageHandler();
			pushHandler.dispatchMessage(message, context);
			
		}catch (Exception exc)
		{
		}
	}

	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// Only intents with the GCM receive action, compared ignoring case, are dispatched;
			// others do nothing.
			if (intent.getAction().equalsIgnoreCase("com.google.android.c2dm.intent.RECEIVE"))
			{

				Bundle pushBundle = intent.getExtras();
				String message = pushBundle.getString("message");
				
				PushMessageHandler pushHandler = new PushMessageHandler();

 				// dispatch push event to handler.
				pushHandler.dispatchMessage(message, context);
			}

		}
		catch (Exception exc)
		{
		}
	}
}
