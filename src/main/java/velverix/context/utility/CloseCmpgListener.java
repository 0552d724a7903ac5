/*
 * On click, saves the answers through the handler, then sets isCmpgVisible to false and finishes
 * the handler, in that order.
 */
package velverix.context.utility;

import android.view.View;

class CloseCmpgListener implements View.OnClickListener {
    final UIEeventsHandler handler;

    CloseCmpgListener(UIEeventsHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        handler.saveAnswers();
        UIEeventsHandler.isCmpgVisible = false;
        handler.finish();
    }
}
