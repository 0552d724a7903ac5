package velverix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import apiserver.ApiServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import velverix.context.utility.PrefsHelper;

/**
 * Sets up what a host app gives the SDK: the API server stand-in on loopback with the app's
 * meta-data pointing at it, and the Play services package. The SDK's tasks run in place, so a
 * test reads their results as soon as the main looper is idle.
 */
public final class SdkTestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static ApiServer startServer(String rules) throws IOException {
        Path rulesFile = null;
        // With null rules the server starts without a rules file.
        if (rules != null) {
            rulesFile = Files.createTempFile("rules", ".json");
            Files.writeString(rulesFile, rules);
        }
        // Port 0 lets the system pick a free port, and url() reports the one chosen.
        ApiServer server = ApiServer.start(0, rulesFile);
        pointAt(server.url());
        // AsyncTasks then run on the thread that executes them, so their work is done once the
        // main looper is idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return server;
    }

    public static void pointAt(String url) {
        Bundle meta = new Bundle();
        meta.putString("com.velverix.analytics.apiurl", url);
        meta.putString("com.velverix.analytics.appkey", "key-1");
        meta.putString("com.velverix.analytics.apikey", "api-1");
        meta.putString("com.velverix.analytics.appid", "app-1");
        // This replaces all meta-data, so keys set earlier, such as childappid, are dropped.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData = meta;
    }

    public static void installPlayServices(String senderId) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.applicationInfo.enabled = true;
        shadowOf(app().getPackageManager()).installPackage(gms);
        // The sender id goes into the SDK's preferences under "gcmsenderid".
        PrefsHelper.putString("gcmsenderid", senderId, app());
    }

    public static void idle() {
        // Runs everything queued on the main looper, including the tasks' posted results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
