/*
 * Routes context-change requests by type name to one of five notifiers, all created in the
 * constructor with the same Context. dispatchChange calls a notifier's onChange; for location this
 * refreshes the cached record before broadcasting. dispatchEvent calls sendEvent, which broadcasts
 * without that work. Names are compared to the toString output of ContextType values, and an
 * unmatched name does nothing.
 */
package velverix.context.notify;

import android.content.Context;

import velverix.core.model.ContextType;

public class NotifierHub {

	Context context = null;

	/**
	 * Static, so setEnabled on any instance changes the one flag every instance sees; nothing in
	 * this class reads it.
	 */
	public static boolean enabled = false;

	public void setEnabled(boolean value) {
		enabled = value;
	}

	LocationNotifier locationNotifier = null;
	InterestNotifier interestNotifier = null;
	EventsNotifier eventsNotifier = null;
	VariablesNotifier variablesNotifier = null;
	TimeNotifier timeNotifier = null;

	public NotifierHub(Context c) {
			context = c;
		locationNotifier = new LocationNotifier(context);
		interestNotifier = new InterestNotifier(context);
		eventsNotifier = new EventsNotifier(context);
		variablesNotifier = new VariablesNotifier(context);
		timeNotifier = new TimeNotifier(context);
	}

	public void start() {

	}

	public void dispatchChange(String eventType) {
		// eventType must be non-null, since equals is called on it.
		if (eventType.equals(ContextType.LOCATION.toString())) {
			locationNotifier.onChange();
		}
		else if (eventType.equals(ContextType.INTEREST.toString())) {
			interestNotifier.onChange();
		}
		else if (eventType.equals(ContextType.EVENTS.toString())) {
			eventsNotifier.onChange();
		}
		else if (eventType.equals(ContextType.VARIABLES.toString())) {
			variablesNotifier.onChange();
		}
		else if (eventType.equals(ContextType.TIME.toString())) {
			timeNotifier.onChange();
		}
	}

	public void dispatchEvent(String eventType) {
		if (eventType.equals(ContextType.LOCATION.toString())) {
			locationNotifier.sendEvent();
		}
		else if (eventType.equals(ContextType.INTEREST.toString())) {
			interestNotifier.sendEvent();
		}
		else if (eventType.equals(ContextType.EVENTS.toString())) {
			eventsNotifier.sendEvent();
		}
		else if (eventType.equals(ContextType.VARIABLES.toString())) {
			variablesNotifier.sendEvent();
		}
		else if (eventType.equals(ContextType.TIME.toString())) {
			timeNotifier.sendEvent();
		}
	}
}
