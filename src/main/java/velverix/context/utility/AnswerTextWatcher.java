/*
 * Keeps handler.answers in step with one answer field. Every text change, and every focus loss
 * through the AnswerFocusListener this class installs, writes the field's text into the answer
 * object for the field's question.
 */
package velverix.context.utility;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import org.json.JSONObject;

class AnswerTextWatcher implements TextWatcher {
    final UIEeventsHandler handler;
    private EditText et;

    AnswerTextWatcher(UIEeventsHandler handler, EditText et) {
        this.handler = handler;
        this.et = et;
        this.et.setOnFocusChangeListener(new AnswerFocusListener(this, handler));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String answer = s.toString();
        saveAnswer(answer);
    }

    /**
     * The row comes from the field's tag under handler.questionIndexKey, so that tag must be set
     * before the first save. Without it, the unboxing throws outside the try.
     */
    final void saveAnswer(String answer) { // save answer...when
        // EditText loses focus,
        // or text changes
        int questionIndex = ((Integer) et.getTag(handler.questionIndexKey)).intValue();
        // A JSON error, such as an index past the end of handler.answers, is caught and dropped,
        // and the stored answer stays as it was.
        try {
            JSONObject answerJson = handler.answers.getJSONObject(questionIndex);
            answerJson.put("t", answer);
            handler.answers.put(questionIndex, answerJson);
        } catch (Exception e) {
        }
    }
}
