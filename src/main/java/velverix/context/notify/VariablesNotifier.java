/*
 * Announces a variables-context change: onChange just calls sendEvent, which broadcasts the
 * VARIABLES type through Api.
 */
package velverix.context.notify;

import android.content.Context;

import velverix.core.model.ContextType;
import velverix.activitysdk.Api;

public class VariablesNotifier {

	Context context = null;
	
	public VariablesNotifier(Context context) {
		
		this.context = context;
	}
	
	
		public void onChange() {
		 
			sendEvent();
	}
	
	
	
	public void sendEvent() {
		// While Api reports its service stopped, the change goes unannounced.
		if (!Api.isApiServiceStopped) {
			Api.getInstance().sendBroadcast("rulemgr_context_change_event", "rulemgr_context_change_type", ContextType.VARIABLES.toString());
		}
		
		
	}
}
