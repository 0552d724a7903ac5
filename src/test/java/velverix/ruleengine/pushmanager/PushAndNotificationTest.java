/*
 * Tests how SdkGcmListenerService handles pushes and the notifications it posts. Pushes arrive as
 * c2dm RECEIVE intents with a message extra. An internal command text triggers a rule fetch, a
 * JSON message with pushtype direct posts a notification, and the other messages here are dropped.
 * Taps, button presses and dismissals are followed through the notification's pending intents,
 * both to the campaignEvent calls the local server records and to the activity or broadcast each
 * tap starts.
 */
package velverix.ruleengine.pushmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import apiserver.ApiServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import velverix.SdkTestSupport;
import velverix.context.utility.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class PushAndNotificationTest {
    private final Application app = SdkTestSupport.app();
    private NotificationManager notifications;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The server serves one rule with id 42, the rule the internal push asks for.
        server = SdkTestSupport.startServer("[{\"id\":\"42\"}]");
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registers a launcher activity so a tap with nothing else to open has an app entry point
        // to start.
        ComponentName main = new ComponentName(app, "velverix.sdk.MainActivity");
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the push intent with a fixed numeric sender and the given message text.
     */
    private static Intent push(String message) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("from", "1234567890");
        intent.putExtra("message", message);
        return intent;
    }

    /**
     * Creates the listener service and starts it once with the push.
     */
    private void deliver(String message) {
        Robolectric.buildService(SdkGcmListenerService.class, push(message)).create().startCommand(0, 1);
    }

    /**
     * Wraps the content in a direct push and returns the first active notification.
     */
    private Notification postDirect(String content) throws Exception {
        deliver("{\"pushtype\":\"direct\",\"content\":" + content + "}");
        return notifications.getActiveNotifications()[0].getNotification();
    }

    /**
     * Lists each campaignEvent call as its ev value, with :btn appended when a button text was
     * sent, in the order the server got them.
     */
    private List<String> events() throws Exception {
        List<String> events = new ArrayList<>();
        for (var form : server.received("campaignEvent")) {
            JSONObject args = new JSONObject(form.get("args"));
            events.add(args.getString("ev") + (args.has("btn") ? ":" + args.getString("btn") : ""));
        }
        return events;
    }

    @Test
    public void internalPushResetsTheCountAndFetchesTheRule() throws Exception {
        PrefsHelper.putInt("campaignCount", 3, app);
        // The update command for rule 42 arrives as plain text, not JSON. The fetch it makes is
        // not forced, unlike the fetch made at start.
        deliver("#getallrules#update#42");
        assertEquals(0, PrefsHelper.getInt("campaignCount", app));
        JSONObject args = new JSONObject(server.received("getRules").get(0).get("args"));
        assertEquals("42", args.getString("rid"));
        assertEquals("updated", args.getString("ract"));
        assertEquals("false", args.getString("forced"));
        assertEquals("[{\"id\":\"42\"}]", PrefsHelper.getString("rules", app));
    }

    @Test
    public void directPushPostsANotificationAndOtherTextIsDropped() throws Exception {
        // Plain text and a non-direct pushtype post nothing and fetch no rules.
        deliver("hello");
        deliver("{\"pushtype\":\"silent\",\"content\":{\"title\":\"T\"}}");
        assertEquals(0, notifications.getActiveNotifications().length);
        assertTrue(server.received("getRules").isEmpty());

        // Each btns entry becomes a notification action in order, so the second action is Later.
        Notification n = postDirect("{\"title\":\"Sale\",\"msg\":\"Half price\",\"btns\":[\"Buy\",\"Later\"]}");
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Later", n.actions[1].title.toString());

        notifications.cancelAll();
        // Calling onReceive directly on a new service instance handles the push the same way as
        // starting the service does.
        new SdkGcmListenerService().onReceive(app, push("{\"pushtype\":\"direct\",\"content\":{\"title\":\"Again\"}}"));
        assertEquals("Again", notifications.getActiveNotifications()[0].getNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void tapButtonAndDismissReportEventsAndTapOpensTheApp() throws Exception {
        Notification n = postDirect("{\"title\":\"Sale\",\"msg\":\"m\",\"btns\":[\"Buy\"]}");
        // The content tap removes the notification and starts the registered launcher activity.
        n.contentIntent.send();
        SdkTestSupport.idle();
        assertEquals(0, notifications.getActiveNotifications().length);
        assertEquals("velverix.sdk.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The expected events are: the content tap's click, then the button press as a click plus
        // a first-button event with text Buy, then the dismissal.
        n.actions[0].actionIntent.send();
        n.deleteIntent.send();
        SdkTestSupport.idle();
        assertEquals(List.of("CmpTypeClicked", "CmpTypeClicked", "CmpPushTypeBtn1:Buy", "CmpTypeDeleted"), events());
    }

    /**
     * Posts a direct push whose rfor is exturl, sends its content tap, and returns the next
     * started activity, or null if none started.
     */
    private Intent tap(String exturl) throws Exception {
        postDirect("{\"title\":\"a\",\"rfor\":\"exturl\",\"exturl\":\"" + exturl + "\"}").contentIntent.send();
        SdkTestSupport.idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void extUrlOpensALinkADeepLinkOrTellsTheApp() throws Exception {
        // An https URL and a custom-scheme URL both start an intent carrying that data, while a
        // bare value opens the launcher activity.
        assertEquals("https://example.org/p", tap("https://example.org/p").getDataString());
        assertEquals("shop://item/9", tap("shop://item/9").getDataString());
        assertEquals("velverix.sdk.MainActivity", tap("promo9").getComponent().getClassName());

        // Once a receiver listens for com.velverix.CampaignEvent, a bare value starts no activity
        // and is broadcast under the Exturl extra instead.
        ComponentName receiver = new ComponentName(app, "velverix.sdk.CampaignReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter("com.velverix.CampaignEvent"));
        assertNull(tap("promo9"));
        Intent told = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.velverix.CampaignEvent".equals(i.getAction())).findFirst().get();
        assertEquals("promo9", told.getStringExtra("Exturl"));
    }
}
