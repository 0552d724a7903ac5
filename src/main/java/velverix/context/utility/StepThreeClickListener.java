/*
 * Moves to step three. Buttons 1 and 2 are disabled and tagged 1 whatever the tag. Button 3
 * follows only when the clicked view's tag is 0. stepLabels[2] is shown, and buttons 4 and 5 are
 * enabled with tag 0.
 */
package velverix.context.utility;

import android.view.View;
import android.widget.Button;

class StepThreeClickListener implements View.OnClickListener {
    final UIEeventsHandler handler;
    StepThreeClickListener(UIEeventsHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View selectedView) {
        Button b1 = (Button) handler.findViewById(handler.buttonIds[0]);
        handler.setButtonEnabled(false, b1);
        b1.setTag(new Integer(1));
        Button b2 = (Button) handler.findViewById(handler.buttonIds[1]);
        handler.setButtonEnabled(false, b2);
        b2.setTag(new Integer(1));
        int tagStatus = ((Integer) selectedView.getTag()).intValue();
        Button b3 = (Button) handler.findViewById(handler.buttonIds[2]);
        // A tag of 0 also sets handler.currentStep to 3. Any other Integer leaves button 3 and the
        // step number untouched, though the label and buttons 4 and 5 still change.
        if (tagStatus == 0) {
            handler.setButtonEnabled(false, b3);
            b3.setTag(new Integer(1));
            handler.currentStep = 3;
        }
        handler.questionView.setText(handler.stepLabels[2]);
        Button b4 = (Button) handler.findViewById(handler.buttonIds[3]);
        handler.setButtonEnabled(true, b4);
        b4.setTag(new Integer(0));
        Button b5 = (Button) handler.findViewById(handler.buttonIds[4]);
        handler.setButtonEnabled(true, b5);
        b5.setTag(new Integer(0));
    }
}
