package velverix.context.utility;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

/**
 * Keeps the action button on the last page only, and hides the keyboard while pages move.
 */
class PagerPageChangeListener implements ViewPager.OnPageChangeListener {
    final UIEeventsHandler handler;
    // The field whose keyboard input is paused while pages move, and the input type it had.
    private EditText pausedField = null;
    private int pausedInputType;

    PagerPageChangeListener(UIEeventsHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onPageSelected(int position) { //when page is swiped
        // getResourceId gives -1 when the id is not found. In that case no button is touched.
        int actionButtonId = NotificationHelper.getResourceId(handler, "id", "actionButton");
        // With 4 questions, only position 3 shows the button. Every other page hides it with GONE.
        if (position == (handler.questions.length() - 1)) {
            if (actionButtonId != -1) {
                Button b = (Button) handler.findViewById(actionButtonId);
                b.setVisibility(View.VISIBLE);
            }
        } else {
            if (actionButtonId != -1) {
                Button b = (Button) handler.findViewById(actionButtonId);
                b.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Once the pages are at rest, the paused field takes keyboard input again.
        if (state == ViewPager.SCROLL_STATE_IDLE && pausedField != null) {
            pausedField.setInputType(pausedInputType);
            pausedField = null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { //page is scrolling
        // This is skipped when only one question exists, since no swipe can happen then.
        if (handler.focusedEditText != null && handler.questions.length() > 1) {
            // Focus can move to the new page's field mid-scroll; the field paused before gets its
            // input type back first.
            if (pausedField != handler.focusedEditText) {
                onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
                pausedField = handler.focusedEditText;
                pausedInputType = pausedField.getInputType();
            }
            // TYPE_NULL stops the field from calling the keyboard back up while the scroll runs.
            handler.focusedEditText.setInputType(InputType.TYPE_NULL);
            InputMethodManager imm = (InputMethodManager) handler.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(handler.focusedEditText.getWindowToken(), 0);
        }
    }
}
