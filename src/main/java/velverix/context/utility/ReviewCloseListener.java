/*
 * Closes from a click with the same three calls as the submit and dismiss listeners: save answers
 * via the handler, clear isCmpgVisible, then finish.
 */
package velverix.context.utility;

import android.view.View;

class ReviewCloseListener implements View.OnClickListener {
    final UIEeventsHandler handler;

    ReviewCloseListener(UIEeventsHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        handler.saveAnswers();
        UIEeventsHandler.isCmpgVisible = false;
        handler.finish();
    }
}
