/*
 * Handles the final step. Buttons 1 to 4 are disabled and tagged 1. Button 5 is disabled and
 * tagged 1, and currentStep is set to 5, only when the clicked view's tag is 0. The prompt shows
 * stepLabels[4].
 */
package velverix.context.utility;

import android.view.View;
import android.widget.Button;

class StepFiveClickListener implements View.OnClickListener {
    final UIEeventsHandler handler;
    StepFiveClickListener(UIEeventsHandler handler) {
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
        Button b4 = (Button) handler.findViewById(handler.buttonIds[3]);
        handler.setButtonEnabled(false, b4);
        b4.setTag(new Integer(1));

        // No button is reopened afterwards, so with tag 0 all five buttons end disabled and tagged
        // 1. With tag 1, button 5 keeps its earlier state.
        int tagStatus = ((Integer) selectedView.getTag()).intValue();
        Button b5 = (Button) handler.findViewById(handler.buttonIds[4]);
        if (tagStatus == 0) {
            handler.setButtonEnabled(false, b5);
            b5.setTag(new Integer(1));
            handler.currentStep = 5;
        }
        handler.questionView.setText(handler.stepLabels[4]);
    }
}
