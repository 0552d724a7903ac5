/*
 * Handles step one of a five-button sequence whose ids are in handler.buttonIds. When the clicked
 * view's tag is 0, button 1 is disabled and tagged 1, and handler.currentStep becomes 1. The
 * prompt then shows stepLabels[0], and buttons 2 to 5 are enabled and tagged 0.
 */
package velverix.context.utility;

import android.view.View;
import android.widget.Button;

class StepOneClickListener implements View.OnClickListener {

    final UIEeventsHandler handler;
    StepOneClickListener(UIEeventsHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View selectedView) {
        // The tag must be a non-null Integer. Throughout, tag 1 goes with a disabled button and
        // tag 0 with an enabled one.
        int tagStatus = ((Integer) selectedView.getTag()).intValue();
        Button b1 = (Button) handler.findViewById(handler.buttonIds[0]);
        if (tagStatus == 0) {
            handler.setButtonEnabled(false, b1);
            b1.setTag(new Integer(1));
            handler.currentStep = 1;
        }
        handler.questionView.setText(handler.stepLabels[0]);
        Button b2 = (Button) handler.findViewById(handler.buttonIds[1]);
        handler.setButtonEnabled(true, b2);
        b2.setTag(new Integer(0));
        Button b3 = (Button) handler.findViewById(handler.buttonIds[2]);
        handler.setButtonEnabled(true, b3);
        b3.setTag(new Integer(0));
        Button b4 = (Button) handler.findViewById(handler.buttonIds[3]);
        handler.setButtonEnabled(true, b4);
        b4.setTag(new Integer(0));
        Button b5 = (Button) handler.findViewById(handler.buttonIds[4]);
        handler.setButtonEnabled(true, b5);
        b5.setTag(new Integer(0));
    }
}
