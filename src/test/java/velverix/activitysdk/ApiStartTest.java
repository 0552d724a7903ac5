/*
 * Checks the SDK's first start against a local API server with Play Services installed. The start
 * creates and stores a device id, clears the stopped flag, and stores a push token and the served
 * rules. It also makes the app and device metadata uploads. A second start must keep the same id.
 */
package velverix.activitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import apiserver.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velverix.SdkTestSupport;
import velverix.context.utility.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class ApiStartTest {
    private final Application app = SdkTestSupport.app();
    private ApiServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startStoresADeviceIdAndSetsTheSdkGoing() throws Exception {
        server = SdkTestSupport.startServer("[{\"id\":\"r1\"}]");
        SdkTestSupport.installPlayServices("1234567890");
        // Before any start the stored id reads as empty, so a non-empty value later shows that
        // start created it.
        assertEquals("", Api.getDeviceId(app));

        Api.getInstance().start(app);
        SdkTestSupport.idle();
        String deviceId = Api.getDeviceId(app);
        assertFalse(deviceId.isEmpty());
        assertFalse(Api.isApiServiceStopped);
        assertFalse(PrefsHelper.getString("lastGCMRegisterId", app).isEmpty());
        assertEquals("[{\"id\":\"r1\"}]", PrefsHelper.getString("rules", app));
        // The rule fetch made at start is marked as forced.
        assertEquals("true", new JSONObject(server.received("getRules").get(0).get("args")).getString("forced"));
        assertEquals(deviceId, server.received("updateAppMetaData").get(0).get("device_id"));
        assertEquals(1, server.received("updateDeviceMetaData").size());

        // A repeat start must not replace the stored device id.
        Api.getInstance().start(app);
        assertEquals(deviceId, Api.getDeviceId(app));
    }
}
