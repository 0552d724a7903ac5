/*
 * On click, shows the view's tag as a long toast when it is a non-empty string. It then clears
 * focus, resets the handler's state, clears isCmpgVisible and finishes the handler.
 */
package velverix.context.utility;

import android.view.View;
import android.widget.Toast;

class ToastAndFinishListener implements View.OnClickListener {
    final UIEeventsHandler handler;
    ToastAndFinishListener(UIEeventsHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View view) { //closes whole dialog
        String toastMessage = (String) view.getTag();
        // A null or empty tag skips only the toast, and the close steps still run. The tag must be
        // a String or null for the cast to succeed.
        if (toastMessage != null && toastMessage.length() > 0) {
            Toast.makeText(handler.getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
        }
        handler.clearFocus();
        handler.resetState();
        UIEeventsHandler.isCmpgVisible = false;
        handler.finish();
    }
}
