/*
 * Handles a click by opening the tagged link when the tag is a non-empty string. It then clears
 * focus, marks isCmpgVisible false and finishes the handler.
 */
package velverix.context.utility;

import android.view.View;

class BrowserLinkListener implements View.OnClickListener {
    final UIEeventsHandler handler;
    BrowserLinkListener(UIEeventsHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View view) { //closes whole dialog
        String actionPath = (String) view.getTag();
        // The tag must be a String or null. Any other type makes the cast throw before the handler
        // is closed.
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
