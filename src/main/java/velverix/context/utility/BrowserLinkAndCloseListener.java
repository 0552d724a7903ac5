/*
 * On click, opens the link held in the view's tag when the tag is a non-empty string. It then
 * clears focus, sets UIEeventsHandler.isCmpgVisible to false and finishes the handler.
 */
package velverix.context.utility;

import android.view.View;

class BrowserLinkAndCloseListener implements View.OnClickListener {
    final UIEeventsHandler handler;
    BrowserLinkAndCloseListener(UIEeventsHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View view) { //closes whole dialog
        String actionPath = (String) view.getTag();
        // A null or empty tag skips the browser. The close steps still run, as they also do when
        // openBrowser throws.
        if (actionPath != null && actionPath.length() > 0) {
            try {
                handler.openBrowser(actionPath);
            } catch (Exception e) {
            }
        }
        handler.clearFocus();
        UIEeventsHandler.isCmpgVisible = false;
        handler.finish();
    }
}
