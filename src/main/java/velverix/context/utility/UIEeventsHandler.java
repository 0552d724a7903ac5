/*
 * Shows a campaign as an activity built from the JSON in the "Campaign" extra: an optional
 * question pager, five optional step buttons and a bar of typed buttons. Views are found by
 * resource name through NotificationHelper.getResourceId, so the host app's resources must supply
 * those names. The option, step and button listeners work through this activity's package-private
 * fields and methods. State is kept in PrefsHelper under keys ending in the campaign id, so a
 * reopened campaign resumes at its saved page, step and answers.
 */
package velverix.context.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The campaign screen: a survey's pages, its steps and its buttons, from the intent extra
 * "Campaign". Answers, step and next page are saved under the campaign's id.
 */
public class UIEeventsHandler extends Activity {

    public static boolean isCmpgVisible = false;

    EditText focusedEditText = null;
    /**
     * Resource ids used as view tag keys: option views carry their question index, option index
     * and the page's text field under them.
     */
    int questionIndexKey;
    int optionIndexKey;
    int editTextKey;
    JSONArray questions = new JSONArray();
    /**
     * Holds one object per question, {"i": chosen option or -1, "t": typed text}, and keeps the
     * same length as questions.
     */
    JSONArray answers = new JSONArray();
    /**
     * Indexed by step position 0 to 4, matching the stepButton1 to stepButton5 ids that setUpSteps
     * looks up.
     */
    int[] buttonIds = new int[5];
    int currentStep = 0;
    String[] stepLabels = new String[5];
    TextView questionView;

    private String campaignId = "";
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCmpgVisible = true;
        setContentView(NotificationHelper.getResourceId(this, "layout", "cmpg_dialog"));
        questionIndexKey = NotificationHelper.getResourceId(this, "id", "questionIndexKey");
        optionIndexKey = NotificationHelper.getResourceId(this, "id", "optionIndexKey");
        editTextKey = NotificationHelper.getResourceId(this, "id", "editTextKey");
        questionView = (TextView) findViewById(NotificationHelper.getResourceId(this, "id", "questionView"));
        viewPager = (ViewPager) findViewById(NotificationHelper.getResourceId(this, "id", "viewPager"));
        Button actionButton = (Button) findViewById(NotificationHelper.getResourceId(this, "id", "actionButton"));

        JSONObject campaign;
        try {
            // A missing or malformed extra gives an empty campaign, which hides the pager, the
            // action button and all step buttons.
            campaign = new JSONObject(getIntent().getStringExtra("Campaign"));
        } catch (Exception e) {
            campaign = new JSONObject();
        }
        campaignId = campaign.optString("id");
        questionView.setText(campaign.optString("title"));
        currentStep = PrefsHelper.getInt("cmpgStep_" + campaignId, this);

        JSONArray qs = campaign.optJSONArray("qs");
        if (qs != null && qs.length() > 0) {
            questions = qs;
            answers = savedAnswers();
            viewPager.setAdapter(new QuestionPagerAdapter(this, questions,
                    NotificationHelper.getResourceId(this, "layout", "cmpg_question"), this));
            PagerPageChangeListener pageChangeListener = new PagerPageChangeListener(this);
            viewPager.setOnPageChangeListener(pageChangeListener);
            // Resumes at the page that showNextQuestion saved; ViewPager clamps a stored index
            // past the last page down to the last page.
            viewPager.setCurrentItem(PrefsHelper.getInt("cmpgQuestion_" + campaignId, this));
            // ViewPager reports no selection for the page it is already on, such as the first
            // page, so the listener is run once by hand for the opening page.
            pageChangeListener.onPageSelected(viewPager.getCurrentItem());
            actionButton.setOnClickListener(new SubmitCloseListener(this));
        } else {
            viewPager.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
        }

        setUpSteps(campaign.optJSONArray("sl"));
        setUpButtons(campaign.optJSONArray("btns"));
    }

    /**
     * Reuses the saved answers only when their count matches the questions. For example, three
     * questions with two saved entries, or saved text that is absent or unparsable, give three
     * fresh {"i":-1,"t":""} entries.
     */
    private JSONArray savedAnswers() {
        try {
            JSONArray saved = new JSONArray(PrefsHelper.getString("cmpgAnswers_" + campaignId, this));
            if (saved.length() == questions.length()) {
                return saved;
            }
        } catch (Exception e) {
        }
        JSONArray fresh = new JSONArray();
        for (int i = 0; i < questions.length(); i++) {
            try {
                fresh.put(new JSONObject().put("i", -1).put("t", ""));
            } catch (Exception e) {
            }
        }
        return fresh;
    }

    private void setUpSteps(JSONArray labels) {
        View.OnClickListener[] listeners = { new StepOneClickListener(this), new StepTwoClickListener(this),
                new StepThreeClickListener(this), new StepFourClickListener(this), new StepFiveClickListener(this) };
        // The step buttons appear only when there are exactly five labels; any other count, or no
        // array, hides all five.
        boolean shown = labels != null && labels.length() == 5;
        for (int i = 0; i < 5; i++) {
            buttonIds[i] = NotificationHelper.getResourceId(this, "id", "stepButton" + (i + 1));
            Button b = (Button) findViewById(buttonIds[i]);
            if (shown) {
                stepLabels[i] = labels.optString(i);
                b.setTag(new Integer(0));
                b.setOnClickListener(listeners[i]);
            } else {
                b.setVisibility(View.GONE);
            }
        }
    }

    private void setUpButtons(JSONArray buttons) {
        LinearLayout buttonBar = (LinearLayout) findViewById(NotificationHelper.getResourceId(this, "id", "buttonBar"));
        for (int i = 0; buttons != null && i < buttons.length(); i++) {
            JSONObject spec = buttons.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (spec == null) {
                continue;
            }
            Button b = new Button(this);
            b.setText(spec.optString("txt"));
            b.setTag(spec.optString("tag"));
            String type = spec.optString("ty");
            View.OnClickListener listener = null;
            // Types match case-insensitively. An unknown type still adds the button, but with no
            // listener, so clicking it does nothing.
            if (type.equalsIgnoreCase("close")) {
                listener = new CloseCmpgListener(this);
            } else if (type.equalsIgnoreCase("dismiss")) {
                listener = new DismissListener(this);
            } else if (type.equalsIgnoreCase("review")) {
                listener = new ReviewCloseListener(this);
            } else if (type.equalsIgnoreCase("submit")) {
                listener = new SubmitCloseListener(this);
            } else if (type.equalsIgnoreCase("next")) {
                listener = new NavigationClickListener(this);
            } else if (type.equalsIgnoreCase("link")) {
                listener = new BrowserLinkListener(this);
            } else if (type.equalsIgnoreCase("linkclose")) {
                listener = new BrowserLinkAndCloseListener(this);
            } else if (type.equalsIgnoreCase("toast")) {
                listener = new ToastAndFinishListener(this);
            }
            b.setOnClickListener(listener);
            buttonBar.addView(b);
        }
    }

    /**
     * Saves the answers and the current step, but not the page; showNextQuestion saves that.
     */
    void saveAnswers() {
        PrefsHelper.putString("cmpgAnswers_" + campaignId, answers.toString(), this);
        PrefsHelper.putInt("cmpgStep_" + campaignId, currentStep, this);
    }

    /**
     * Saves, and makes the page after the current one the page the campaign opens on next time.
     */
    void showNextQuestion() {
        saveAnswers();
        // Saves one past the current page, so page 1 saves 2 and the next open starts on the
        // following question.
        PrefsHelper.putInt("cmpgQuestion_" + campaignId, viewPager.getCurrentItem() + 1, this);
    }

    /**
     * Resets all three saved keys, so the next open starts at page 0 and step 0, and savedAnswers
     * builds fresh answers because the cleared text does not parse.
     */
    void resetState() {
        PrefsHelper.putString("cmpgAnswers_" + campaignId, "", this);
        PrefsHelper.putInt("cmpgStep_" + campaignId, 0, this);
        PrefsHelper.putInt("cmpgQuestion_" + campaignId, 0, this);
    }

    /**
     * Clears the focused field's focus; its focus listener then saves its text.
     */
    void clearFocus() {
        if (focusedEditText != null) {
            focusedEditText.clearFocus();
        }
    }

    void openBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    void setButtonEnabled(boolean enabled, Button button) {
        button.setEnabled(enabled);
    }
}
