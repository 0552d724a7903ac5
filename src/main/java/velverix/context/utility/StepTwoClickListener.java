/*
 * Moves the sequence to step two. Button 1 is always disabled and tagged 1. Button 2 and
 * currentStep change only for a clicked tag of 0. The prompt shows stepLabels[1], and buttons 3 to
 * 5 are reopened with tag 0.
 */
package velverix.context.utility;

import android.view.View;
import android.widget.Button;

class StepTwoClickListener implements View.OnClickListener {
    final UIEeventsHandler handler;
    StepTwoClickListener(UIEeventsHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View selectedView) {
        Button b1 = (Button) handler.findViewById(handler.buttonIds[0]);
        handler.setButtonEnabled(false, b1);
        b1.setTag(new Integer(1));
        int tagStatus = ((Integer) selectedView.getTag()).intValue();
        Button b2 = (Button) handler.findViewById(handler.buttonIds[1]);
        // Example: with tag 0, buttons 1 and 2 end disabled and tagged 1. With tag 1, button 2 and
        // currentStep keep their earlier values.
        if (tagStatus == 0) {
            handler.setButtonEnabled(false, b2);
            b2.setTag(new Integer(1));
            handler.currentStep = 2;
        }
        handler.questionView.setText(handler.stepLabels[1]);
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
