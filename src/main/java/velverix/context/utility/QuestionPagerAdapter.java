/*
 * Builds one ViewPager page per entry of the questions JSON array. Each page is a ScrollView
 * inflated from layoutRes and filled with the question text, radio options with an optional
 * "Other" choice, and an answer field. The saved state in handler.answers decides which option is
 * checked and what the field shows: "i" holds the selected option index and "t" the text. Each
 * field gets an AnswerTextWatcher so edits are written back there. Option clicks go to
 * RadioOptionClickListener or OtherOptionClickListener, each given this adapter.
 */
package velverix.context.utility;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

class QuestionPagerAdapter extends PagerAdapter {
    final UIEeventsHandler handler;
    private JSONArray questions;
    private int layoutRes;
    private Context context;

    /**
     * context is used for resource lookups and for new RadioButtons, while the inflater comes from
     * the container's own context.
     */
    public QuestionPagerAdapter(UIEeventsHandler handler, JSONArray questions, int layoutRes, Context context) {
        this.handler = handler;
        this.questions = questions;
        this.layoutRes = layoutRes;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The page count is read from the array at each call, so it always equals
        // questions.length() at that moment.
        return questions.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their root view: instantiateItem returns the ScrollView it adds, and
        // destroyItem removes that same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The layout's root must be a ScrollView, or this cast throws before any page is added.
        ScrollView sv = (ScrollView) ((LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(layoutRes, null);

        if (sv != null) {
            // Every JSON read below can throw. The single catch swallows it, so a malformed
            // question still gets a page, filled only up to the failing key, and that page is
            // still added to the pager.
            try {
                JSONObject question = questions.getJSONObject(position);
                if (question != null) {
                    String questionText = question.getString("qt");
                    if (questionText != null) {
                        int headerTitleId = NotificationHelper.getResourceId(context, "id", "headerTitle");
                        if (headerTitleId != -1) {
                            TextView t = (TextView) sv.findViewById(headerTitleId);
                            if (t != null) {
                                t.setText(questionText);
                            }
                        }
                    }
                    String questionType = question.getString("t");
                    // getBoolean throws when "oo" is absent, which ends setup after the header
                    // text but before any answer or option is read.
                    boolean allowsOther = question.getBoolean("oo");

                    // 0 - textinput
                    // 1 - radiobuttonchoice
                    int questionTypeId = 0;
                    // An empty or unknown type keeps id 0, so the page is laid out as text input
                    // but keeps the question's own allowsOther value. "textinput" forces
                    // allowsOther to true so its field is shown.
                    if (questionType != null && questionType.length() > 0) {
                        if (questionType.equalsIgnoreCase("textinput")) {
                            questionTypeId = 0;
                            allowsOther = true;
                        } else if (questionType.equalsIgnoreCase("radiobuttonchoice")) {
                            questionTypeId = 1;
                        }
                    }

                    boolean otherSelected = false;
                    // answers must hold an object at the same position as each question. A missing
                    // row or key throws here and leaves the page without options or field setup.
                    JSONObject answer = handler.answers.getJSONObject(position);
                    int selectedIndex = answer.getInt("i");
                    String answerText = answer.getString("t");

                    // radio options...if question id type is radio
                    int radioGroupId = NotificationHelper.getResourceId(context, "id", "radioGroup");
                    // A result of -1 from getResourceId is treated as "no such view", and the step
                    // is skipped.
                    if (radioGroupId != -1) {
                        RadioGroup radioGroup = (RadioGroup) sv.findViewById(radioGroupId);
                        if (radioGroup != null) {
                            if (questionTypeId == 0) { //Question type is text input
                                radioGroup.setVisibility(View.GONE);
                            } else { //Question type is Radio button
                                radioGroup.setVisibility(View.VISIBLE);
                                JSONArray options = question.getJSONArray("qo");
                                // optionIndex counts every entry in "qo", including skipped ones
                                // with empty text, so buttons keep their JSON index. After the
                                // loop it equals the option count, which becomes the "Other"
                                // index. For example, three options get 0 to 2 and "Other" gets 3.
                                int optionIndex = 0;

                                //Adding radio buttons available for Question
                                if (options != null && options.length() > 0) {
                                    while (optionIndex < options.length()) {
                                        JSONObject option = options.getJSONObject(optionIndex);
                                        if (option != null) {
                                            String optionText = option.getString("ot");
                                            if (optionText != null && optionText.length() > 0) {
                                                RadioButton b = new RadioButton(context);
                                                b.setText(optionText);
                                                b.setTextColor(Color.WHITE);
                                                // Question index, option index and the page's answer
                                                // field are stored as tags on the button itself.
                                                b.setTag(handler.questionIndexKey, new Integer(position));
                                                b.setTag(handler.optionIndexKey, new Integer(optionIndex));
                                                // Only the option whose JSON index equals the stored
                                                // "i" is checked. A value with no matching option,
                                                // such as a negative one, checks none.
                                                if (selectedIndex == optionIndex) {
                                                    b.setChecked(true);
                                                }
                                                int editTextId = NotificationHelper.getResourceId(context, "id", "editText");
                                                if (editTextId != -1) {
                                                    EditText et = (EditText) sv.findViewById(editTextId);
                                                    b.setTag(handler.editTextKey, et);
                                                }
                                                b.setOnClickListener(new RadioOptionClickListener(this));
                                                radioGroup.addView(b);
                                            }
                                        }
                                        optionIndex++;
                                    }
                                }

                                if (allowsOther == true) { // adding 'Other' option in radio group
                                    RadioButton b = new RadioButton(context);
                                    b.setText("Other");
                                    b.setTextColor(Color.WHITE);
                                    b.setTag(handler.questionIndexKey, new Integer(position));
                                    b.setTag(handler.optionIndexKey, new Integer(optionIndex));
                                    // A stored "i" equal to the option count checks "Other" and
                                    // sets otherSelected, which later enables the answer field.
                                    if (selectedIndex == optionIndex) {
                                        otherSelected = true;
                                        b.setChecked(true);
                                    }
                                    int editTextId = NotificationHelper.getResourceId(context, "id", "editText");
                                    if (editTextId != -1) {
                                        EditText et = (EditText) sv.findViewById(editTextId);
                                        b.setTag(handler.editTextKey, et);
                                    }
                                    b.setOnClickListener(new OtherOptionClickListener(this));
                                    radioGroup.addView(b);
                                }   // 'Other' radio option adding ends
                            }
                        }
                    }
                    // The field is looked up again outside the radio branch because text-input
                    // pages need it too.
                    int editTextId = NotificationHelper.getResourceId(context, "id", "editText");
                    if (editTextId != -1) {
                        EditText et = (EditText) sv.findViewById(editTextId);
                        // The tag is set and the saved text filled in before the watcher is
                        // attached, so filling the text triggers no save, and later saves know
                        // their row.
                        et.setTag(handler.questionIndexKey, new Integer(position));
                        // Fields start disabled and are enabled only when "Other" was the stored
                        // choice or the question has type id 0.
                        et.setEnabled(false);
                        et.setText(answerText);
                        if (otherSelected == true) {
                            et.setEnabled(true);
                        }

                        // Constructing the watcher also installs an AnswerFocusListener on the
                        // field, so losing focus saves the text as well.
                        AnswerTextWatcher atw = new AnswerTextWatcher(this.handler, et);
                        et.addTextChangedListener(atw);

                        if (et != null) {
                            if (allowsOther == true) {
                                et.setVisibility(View.VISIBLE);

                                // Type id 0 pages are made editable here. For radio pages, the
                                // field keeps the state set above, enabled only if "Other" is
                                // checked.
                                if (questionTypeId == 0) {
                                    et.setFocusable(true);
                                    et.setEnabled(true);
                                }

                                // getString throws if "st" is missing, which the catch absorbs. By
                                // then, visibility and enabling are already done.
                                String hint = question.getString("st");
                                if (hint != null && hint.length() > 0) {
                                    et.setHint(hint);
                                }
                            } else {
                                et.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        ((ViewPager) container).addView(sv);
        return sv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ScrollView sv = (ScrollView) object;
        // A page rebuilt later is filled again from handler.answers, so only state saved there
        // survives removal.
        container.removeView(sv);
    }

}
