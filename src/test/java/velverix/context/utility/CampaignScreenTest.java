/*
 * Drives the UIEeventsHandler campaign activity through Robolectric with a two-question survey: a
 * text field and a radio choice. Views are found by resource name through
 * NotificationHelper.getResourceId. Pages are matched by their header text, not by their position
 * in the pager. The tests cover saving and restoring answers through the cmpgAnswers_c1
 * preference, blocking keyboard input during a swipe, the step buttons, and what each button type
 * does before the screen finishes.
 */
package velverix.context.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import velverix.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class CampaignScreenTest {
    private final Application app = SdkTestSupport.app();

    /**
     * The JSON is left unclosed so that open can append the btns array and the closing brace; the
     * five sl labels back the five step buttons.
     */
    private static final String SURVEY = "{\"id\":\"c1\",\"title\":\"Survey\",\"qs\":["
            + "{\"qt\":\"Your name?\",\"t\":\"textinput\",\"oo\":false,\"qo\":[],\"st\":\"Type here\"},"
            + "{\"qt\":\"Colour?\",\"t\":\"radiobuttonchoice\",\"oo\":true,\"qo\":[{\"ot\":\"Red\"},{\"ot\":\"Blue\"}],\"st\":\"\"}],"
            + "\"sl\":[\"s1\",\"s2\",\"s3\",\"s4\",\"s5\"]";

    /**
     * Wraps the survey with the given button JSON, or none when empty, and runs the activity
     * through its full setup.
     */
    private UIEeventsHandler open(String buttons) {
        Intent intent = new Intent(app, UIEeventsHandler.class);
        intent.putExtra("Campaign", SURVEY + ",\"btns\":[" + buttons + "]}");
        return Robolectric.buildActivity(UIEeventsHandler.class, intent).setup().get();
    }

    private static <T extends View> T view(View parent, String name) {
        return parent.findViewById(NotificationHelper.getResourceId(parent.getContext(), "id", name));
    }

    /**
     * Searches the pager's children for the page whose headerTitle equals the question, and fails
     * the test if none matches.
     */
    private static View page(UIEeventsHandler screen, String question) {
        ViewGroup pager = view(screen.getWindow().getDecorView(), "viewPager");
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (question.equals(((TextView) view(pager.getChildAt(i), "headerTitle")).getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page for " + question);
    }

    @Test
    public void surveyAnswersAreSavedOnSubmitAndRestored() throws Exception {
        UIEeventsHandler screen = open("");
        assertTrue(UIEeventsHandler.isCmpgVisible);
        assertEquals("Survey", screen.questionView.getText().toString());
        View decor = screen.getWindow().getDecorView();
        Button action = view(decor, "actionButton");
        // The action button stays hidden until the last page is showing.
        assertEquals(View.GONE, action.getVisibility());

        ((EditText) view(page(screen, "Your name?"), "editText")).setText("Ann");
        View colour = page(screen, "Colour?");
        RadioGroup options = view(colour, "radioGroup");
        EditText other = view(colour, "editText");
        // Two listed options give three children. Clicking the third stores index 2 and enables
        // the free-text field, while the second leaves that field disabled.
        assertEquals(3, options.getChildCount());
        options.getChildAt(1).performClick();
        assertEquals(1, screen.answers.getJSONObject(1).getInt("i"));
        assertFalse(other.isEnabled());
        options.getChildAt(2).performClick();
        assertEquals(2, screen.answers.getJSONObject(1).getInt("i"));
        assertTrue(other.isEnabled());
        assertEquals("Ann", screen.answers.getJSONObject(0).getString("t"));

        ((ViewPager) view(decor, "viewPager")).setCurrentItem(1);
        assertEquals(View.VISIBLE, action.getVisibility());
        action.performClick();
        assertTrue(screen.isFinishing());
        assertFalse(UIEeventsHandler.isCmpgVisible);
        assertEquals(screen.answers.toString(), PrefsHelper.getString("cmpgAnswers_c1", app));

        // A fresh screen for the same campaign id reads the saved answers back into both pages.
        UIEeventsHandler again = open("");
        assertEquals("Ann", ((EditText) view(page(again, "Your name?"), "editText")).getText().toString());
        assertEquals(2, again.answers.getJSONObject(1).getInt("i"));
    }

    @Test
    public void fieldsTakeKeyboardInputAgainOnceASwipeSettles() {
        UIEeventsHandler screen = open("");
        ViewPager pager = view(screen.getWindow().getDecorView(), "viewPager");
        EditText name = view(page(screen, "Your name?"), "editText");
        // Keeps the original input type to compare once the drag is over.
        int inputType = name.getInputType();
        assertTrue(name.requestFocus());
        assertTrue(pager.beginFakeDrag());
        pager.fakeDragBy(-pager.getWidth() / 2f);
        // Mid-drag the focused field's input type is TYPE_NULL, so it takes no keys.
        assertEquals(InputType.TYPE_NULL, name.getInputType());
        pager.endFakeDrag();
        // Lets the settle animation run before the explicit scroll frames below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll(); // the last scroll step's frame
        pager.computeScroll(); // the frame after it, where the scroll settles
        assertEquals(1, pager.getCurrentItem());
        assertEquals(inputType, name.getInputType());
    }

    @Test
    public void aStepShowsItsLabelAndLocksTheStepsUpToIt() {
        UIEeventsHandler screen = open("");
        View decor = screen.getWindow().getDecorView();
        // Clicking step 3 shows label s3 and disables steps 1 to 3, while 4 and 5 stay enabled.
        view(decor, "stepButton3").performClick();
        assertEquals("s3", screen.questionView.getText().toString());
        assertEquals(3, screen.currentStep);
        for (int i = 1; i <= 5; i++) {
            assertEquals(i > 3, view(decor, "stepButton" + i).isEnabled());
        }
    }

    /**
     * Opens the screen with one button of the given type, text Go and the given tag, then clicks
     * it. Whatever the type, the screen must finish and clear the visible flag.
     */
    private UIEeventsHandler click(String type, String tag) {
        UIEeventsHandler screen = open("{\"ty\":\"" + type + "\",\"txt\":\"Go\",\"tag\":\"" + tag + "\"}");
        ViewGroup bar = view(screen.getWindow().getDecorView(), "buttonBar");
        assertEquals("Go", ((Button) bar.getChildAt(0)).getText().toString());
        bar.getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(UIEeventsHandler.isCmpgVisible);
        return screen;
    }

    @Test
    public void eachButtonTypeDoesItsWorkAndFinishes() {
        for (String type : List.of("close", "dismiss", "review", "submit")) {
            // Clearing the preference first shows that each of these four types writes the
            // answers.
            PrefsHelper.putString("cmpgAnswers_c1", "", app);
            UIEeventsHandler screen = click(type, "");
            assertEquals(screen.answers.toString(), PrefsHelper.getString("cmpgAnswers_c1", app));
        }
        for (String type : List.of("link", "linkclose")) {
            // The tag is the URL that link and linkclose open.
            click(type, "https://example.org/" + type);
            assertEquals("https://example.org/" + type, shadowOf(app).getNextStartedActivity().getDataString());
        }
        // next saves question index 1, and a reopened screen starts on that page.
        click("next", "");
        assertEquals(1, PrefsHelper.getInt("cmpgQuestion_c1", app));
        assertEquals(1, ((ViewPager) view(open("").getWindow().getDecorView(), "viewPager")).getCurrentItem());

        // toast shows the tag as its text and clears both the saved answers and the question
        // index.
        click("toast", "Thanks!");
        assertEquals("Thanks!", ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefsHelper.getString("cmpgAnswers_c1", app));
        assertEquals(0, PrefsHelper.getInt("cmpgQuestion_c1", app));
    }
}
