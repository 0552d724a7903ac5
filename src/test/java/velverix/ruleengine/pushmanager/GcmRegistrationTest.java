/*
 * Tests GcmPushRegistry's push registration. When Play Services is missing it sends a single error
 * broadcast. For a numeric sender it stores a token and the app version code, and the token goes
 * out with the device metadata upload. The token stays the same across repeat registrations until
 * an InstanceID refresh replaces it. For an empty sender it stores nothing.
 */
package velverix.ruleengine.pushmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import apiserver.ApiServer;

import java.util.List;
import java.util.stream.Collectors;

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
public class GcmRegistrationTest {
    private final Application app = SdkTestSupport.app();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer(null);
        // Every test starts with a device id already stored.
        PrefsHelper.putString("deviceId", "dev-1", app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String token() {
        return PrefsHelper.getString("lastGCMRegisterId", app);
    }

    @Test
    public void withoutPlayServicesOneErrorBroadcastAndNoToken() {
        // The flag is static and survives between tests, so it is cleared first; the second
        // registerGcm then finds it set and sends no second error broadcast.
        GcmPushRegistry.errorBroadcastSent = false;
        GcmPushRegistry.getInstance(app).registerGcm(false);
        GcmPushRegistry.getInstance(app).registerGcm(true);
        List<Intent> errors = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.velverix.ErrorEvent".equals(i.getAction())).collect(Collectors.toList());
        assertEquals(1, errors.size());
        assertEquals("PlayService", errors.get(0).getStringExtra("EventType"));
        assertEquals("InstallRequired", errors.get(0).getStringExtra("EventVal"));
        // No token is stored when Play Services is absent.
        assertEquals("", token());
    }

    @Test
    public void aNumericSenderGetsATokenThatTheDeviceUploadCarries() throws Exception {
        SdkTestSupport.installPlayServices("1234567890");
        GcmPushRegistry.getInstance(app).registerGcm(false);
        SdkTestSupport.idle();
        String token = token();
        assertTrue(token.length() > 0);
        // The stored version code matches the app's current one, and the token appears under gcm
        // in the first device upload.
        assertEquals(GcmPushRegistry.getAppVersionCode(app), PrefsHelper.getInt("lastGCMAppVersion", app));
        assertEquals(token, new JSONObject(server.received("updateDeviceMetaData").get(0).get("args")).getString("gcm"));

        // A repeat registration keeps the stored token.
        GcmPushRegistry.getInstance(app).registerGcm(false);
        assertEquals(token, token());
        // Starting the InstanceID listener service replaces the stored token with a new one.
        Robolectric.buildService(SdkGcmIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);
        assertNotEquals(token, token());
    }

    @Test
    public void thePlaceholderSenderStoresNoTokenAndUploadsNothing() {
        // With this sender, registration stores no token and makes no device upload.
        SdkTestSupport.installPlayServices("");
        GcmPushRegistry.getInstance(app).registerGcm(false);
        SdkTestSupport.idle();
        assertEquals("", token());
        assertTrue(server.received("updateDeviceMetaData").isEmpty());
    }
}
