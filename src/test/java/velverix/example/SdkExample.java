/*
 * Runs the whole SDK path once, in order. It starts the SDK with Play Services installed, waits
 * for the background work, and prints the stored push token, the metadata the server received and
 * the stored rules. It then delivers one direct push through SdkGcmListenerService and prints the
 * posted notification's title, text and first button. Last, it opens UIEeventsHandler with a
 * one-question campaign and prints the screen title and the question header.
 */
package velverix.example;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import velverix.SdkTestSupport;
import velverix.activitysdk.Api;
import velverix.context.utility.NotificationHelper;
import velverix.context.utility.PrefsHelper;
import velverix.context.utility.UIEeventsHandler;
import velverix.ruleengine.pushmanager.SdkGcmListenerService;

/**
 * Runs the SDK as a host app would, in Robolectric: starts it against the API server stand-in,
 * delivers one push and opens one campaign screen, printing what came back. Not a test: run it
 * with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        Application app = SdkTestSupport.app();
        ApiServer server = SdkTestSupport.startServer("[{\"id\":\"r1\",\"name\":\"welcome\"}]");
        SdkTestSupport.installPlayServices("1234567890");

        Api.getInstance().start(app);
        // idle lets the work queued by start finish before the stored values are read.
        SdkTestSupport.idle();
        System.out.println("Stored GCM token: " + PrefsHelper.getString("lastGCMRegisterId", app));
        System.out.println("Server received app metadata: " + server.received("updateAppMetaData"));
        System.out.println("Server received device metadata: " + server.received("updateDeviceMetaData"));
        System.out.println("Stored rules: " + PrefsHelper.getString("rules", app));

        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("message", "{\"pushtype\":\"direct\",\"content\":{\"title\":\"Welcome\",\"msg\":\"Thanks for joining\",\"btns\":[\"Open\"]}}");
        // The notification is read straight after startCommand, with no idle in between, and the
        // first active one is taken as the push just delivered.
        Robolectric.buildService(SdkGcmListenerService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = manager.getActiveNotifications()[0].getNotification();
        System.out.println("Notification posted: " + posted.extras.getString(Notification.EXTRA_TITLE) + " - "
                + posted.extras.getCharSequence(Notification.EXTRA_TEXT) + " [" + posted.actions[0].title + "]");

        Intent campaign = new Intent(app, UIEeventsHandler.class);
        campaign.putExtra("Campaign", "{\"id\":\"c1\",\"title\":\"Quick survey\",\"qs\":[{\"qt\":\"How did you hear of us?\","
                + "\"t\":\"radiobuttonchoice\",\"oo\":true,\"qo\":[{\"ot\":\"A friend\"},{\"ot\":\"An ad\"}],\"st\":\"\"}]}");
        UIEeventsHandler screen = Robolectric.buildActivity(UIEeventsHandler.class, campaign).setup().get();
        // Views are found by resource name through NotificationHelper.getResourceId, the same way
        // the tests look them up.
        TextView title = screen.findViewById(NotificationHelper.getResourceId(screen, "id", "questionView"));
        TextView question = screen.findViewById(NotificationHelper.getResourceId(screen, "id", "headerTitle"));
        System.out.println("Campaign screen: " + title.getText() + " / " + question.getText());
        // The server is stopped only after every output line is printed.
        server.stop();
    }
}
