/*
 * Handles a tap on a survey option. It reads the question and option indices that were tagged on
 * the view under UIEeventsHandler's tag keys, and writes the option into that question's answer
 * object as "i". It then enables the page's text field when enablesText is true, as
 * OtherOptionClickListener sets it, and disables the field otherwise.
 */
package velverix.context.utility;

import android.view.View;
import android.widget.EditText;

/**
 * Saves the clicked option's index as the answer "i" at its question, and disables the page's
 * text field.
 */
class RadioOptionClickListener implements View.OnClickListener {
    final QuestionPagerAdapter adapter;
    private final boolean enablesText;

    RadioOptionClickListener(QuestionPagerAdapter adapter) {
        this(adapter, false);
    }

    RadioOptionClickListener(QuestionPagerAdapter adapter, boolean enablesText) {
        this.adapter = adapter;
        this.enablesText = enablesText;
    }

    @Override
    public void onClick(View view) {
        UIEeventsHandler handler = adapter.handler;
        // The view must carry both Integer tags, because this unboxing sits outside the try.
        int questionIndex = ((Integer) view.getTag(handler.questionIndexKey)).intValue();
        int optionIndex = ((Integer) view.getTag(handler.optionIndexKey)).intValue();
        try {
            handler.answers.getJSONObject(questionIndex).put("i", optionIndex);
        } catch (Exception e) {
        }
        EditText et = (EditText) view.getTag(handler.editTextKey);
        if (et != null) {
            et.setEnabled(enablesText);
        }
    }
}
