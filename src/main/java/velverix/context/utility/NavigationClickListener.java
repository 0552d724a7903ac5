/*
 * On click, clears focus and asks the handler to show the next question. It then clears
 * isCmpgVisible and finishes the handler, all in the same click.
 */
package velverix.context.utility;

import android.view.View;

class NavigationClickListener implements View.OnClickListener {
    final UIEeventsHandler handler;

    NavigationClickListener(UIEeventsHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View arg) {
        handler.clearFocus();
        handler.showNextQuestion();
        UIEeventsHandler.isCmpgVisible = false;
        handler.finish();
    }
}
