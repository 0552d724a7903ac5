package velverix.context.utility;

/**
 * The "Other" option: saves its index like any option, and enables the page's text field.
 */
class OtherOptionClickListener extends RadioOptionClickListener {
    OtherOptionClickListener(QuestionPagerAdapter adapter) {
        // true makes onClick enable the page's text field instead of disabling it.
        super(adapter, true);
    }
}
