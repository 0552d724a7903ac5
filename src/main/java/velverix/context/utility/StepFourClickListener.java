/*
 * Moves to step four. Buttons 1 to 3 are disabled and tagged 1. Button 4 is closed, and
 * currentStep set to 4, only for a clicked tag of 0. stepLabels[3] is shown, and only button 5 is
 * reopened with tag 0.
 */
package velverix.context.utility;

import android.view.View;
import android.widget.Button;

class StepFourClickListener implements View.OnClickListener {
    final UIEeventsHandler handler;
    StepFourClickListener(UIEeventsHandler handler) {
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
        Button b3 = (Button) handler.findViewById(handler.buttonIds[2]);
        handler.setButtonEnabled(false, b3);
        b3.setTag(new Integer(1));

        int tagStatus = ((Integer) selectedView.getTag()).intValue();
        Button b4 = (Button) handler.findViewById(handler.buttonIds[3]);
        if (tagStatus == 0) {
            handler.setButtonEnabled(false, b4);
            b4.setTag(new Integer(1));
            handler.currentStep = 4;
        }
        handler.questionView.setText(handler.stepLabels[3]);
        Button b5 = (Button) handler.findViewById(handler.buttonIds[4]);
        // Button 5 is reopened whatever the clicked tag. For example, with tag 0 the end state is
        // buttons 1 to 4 disabled with tag 1 and button 5 enabled with tag 0.
        handler.setButtonEnabled(true, b5);
        b5.setTag(new Integer(0));
    }
}
