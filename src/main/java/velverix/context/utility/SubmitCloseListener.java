/*
 * Submits and closes on click. handler.saveAnswers() runs first, so answers are stored before the
 * static isCmpgVisible flag is cleared and finish() is called.
 */
package velverix.context.utility;

import android.view.View;

class SubmitCloseListener implements View.OnClickListener {
    final UIEeventsHandler handler;

    SubmitCloseListener(UIEeventsHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View arg) { //submit & close dialog
        handler.saveAnswers();
        UIEeventsHandler.isCmpgVisible = false;
        handler.finish();
    }
}
