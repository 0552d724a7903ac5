/*
 * Dismisses on click. Answers are saved through the handler first, then the shared static
 * isCmpgVisible flag is cleared and the handler is finished.
 */
package velverix.context.utility;

import android.view.View;

class DismissListener implements View.OnClickListener {
    final UIEeventsHandler handler;
    DismissListener(UIEeventsHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View view) { //closes whole dialog
        handler.saveAnswers();
        UIEeventsHandler.isCmpgVisible = false;
        handler.finish();
    }
}
