/*
 * Turns a rule's JSON content into a system notification whose tap, dismissal and buttons all come
 * back as broadcasts to NotificationActionReceiver. Each broadcast carries "For" (ClickHandle or
 * DeleteHandle) and "RuleId". The tap and button broadcasts also carry the rule action, the
 * notification id and the "rfor", "exturl" and "extty" values. The campaign screen also uses
 * getResourceId to find its layouts and views by name.
 */
package velverix.context.utility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.ruleengine.pushmanager.NotificationActionReceiver;

/**
 * Looks up the app's resources and posts the campaign notifications.
 */
public class NotificationHelper {

    static final String CHANNEL_ID = "velverix";

    /**
     * @return the id of the named resource in the app's package, -1 when not found.
     */
    public static int getResourceId(Context context, String type, String name) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        // getIdentifier returns 0 for an unknown name, and 0 is mapped to -1.
        return (id == 0) ? -1 : id;
    }

    /**
     * Posts the notification that content describes ("title", "msg", and optionally "rfor",
     * "exturl", "extty" and up to three "btns"). A tap, a button or a dismissal is broadcast to
     * NotificationActionReceiver.
     */
    public void showNotification(Context ctx, String ruleId, String content, String ruleAction, int notificationId) {
        try {
            JSONObject json = new JSONObject(content);
            NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            // From Android O a notification needs a channel, and creating the same channel again
            // on each post is allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
                        NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(ctx, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(ctx);
            }
            builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(json.optString("title"))
                    .setContentText(json.optString("msg"))
                    .setAutoCancel(true);

            Intent click = actionIntent(ctx, "ClickHandle", ruleId);
            click.putExtra("RuleAction", ruleAction);
            click.putExtra("NotifId", notificationId);
            click.putExtra("RFor", json.optString("rfor"));
            click.putExtra("ExtUrl", json.optString("exturl"));
            click.putExtra("ExtTy", json.optString("extty"));
            // Each notification id reserves five request codes. For id 3, the tap uses 15, the
            // dismissal 16 and the buttons 17 to 19. This keeps FLAG_UPDATE_CURRENT from replacing
            // the extras of another notification's intents.
            int requestCode = notificationId * 5;
            builder.setContentIntent(pendingIntent(ctx, requestCode, click));
            builder.setDeleteIntent(pendingIntent(ctx, requestCode + 1, actionIntent(ctx, "DeleteHandle", ruleId)));

            JSONArray buttons = json.optJSONArray("btns");
            for (int i = 0; buttons != null && i < buttons.length() && i < 3; i++) {
                // Each button copies the tap intent, so a press carries the same extras plus
                // ButtonId 2001, 2002 or 2003 and its text; buttons past the third are ignored.
                Intent button = new Intent(click);
                button.putExtra("ButtonId", 2001 + i);
                button.putExtra("ButtonTxt", buttons.getString(i));
                builder.addAction(0, buttons.getString(i), pendingIntent(ctx, requestCode + 2 + i, button));
            }
            manager.notify(notificationId, builder.build());
        } catch (Exception e) {
        }
    }

    private static Intent actionIntent(Context ctx, String action, String ruleId) {
        Intent intent = new Intent(ctx, NotificationActionReceiver.class);
        intent.putExtra("For", action);
        intent.putExtra("RuleId", ruleId);
        return intent;
    }

    private static PendingIntent pendingIntent(Context ctx, int requestCode, Intent intent) {
        return PendingIntent.getBroadcast(ctx, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
