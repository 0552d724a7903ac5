/*
 * Announces an interest-context change: onChange simply calls sendEvent, which broadcasts the
 * INTEREST type through Api.
 */
package velverix.context.notify;

import android.content.Context;

import velverix.core.model.ContextType;
import velverix.activitysdk.Api;

public class InterestNotifier {
	Context context = null;
	
	public InterestNotifier(Context context) {
		
		this.context = context;
	}
	
	public void onChange() {
		 
		sendEvent();
	}
	
public void sendEvent() {
		
	// No broadcast is sent while Api reports its service stopped.
	if (!Api.isApiServiceStopped) {
		Api.getInstance().sendBroadcast("rulemgr_context_change_event", "rulemgr_context_change_type", ContextType.INTEREST.toString());
	}
		
	}
		
	
}
