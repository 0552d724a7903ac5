/*
 * Reacts to focus changes on an answer field. When the field loses focus, its text is saved
 * through the paired AnswerTextWatcher. When it gains focus, the field is recorded as
 * handler.focusedEditText (which the pager listener reads), the soft keyboard is requested and the
 * cursor is moved.
 */
package velverix.context.utility;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class AnswerFocusListener implements View.OnFocusChangeListener {
    final UIEeventsHandler handler;
    final AnswerTextWatcher watcher;

    AnswerFocusListener(AnswerTextWatcher watcher, UIEeventsHandler handler) {
        this.watcher = watcher;
        this.handler = handler;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The cast holds because AnswerTextWatcher attaches this listener only to the EditText it
        // watches.
        EditText et = (EditText) v;
        if (hasFocus == false) {
            watcher.saveAnswer(et.getText().toString());
        } else {
            handler.focusedEditText = et;
            InputMethodManager imm = (InputMethodManager) handler.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(handler.focusedEditText, InputMethodManager.SHOW_IMPLICIT);
            // move cursor position to end of text
            et.setSelection(et.getText().length());
        }
    }
}
