/*
 * Tests the requests that GcmPushRegistry and CampaignEventTask send to the local API server,
 * reading each call's args form field back as JSON. App and device metadata are uploaded as a diff
 * against the last upload the server accepted, and diffJson builds that diff. Rules are synced at
 * once when a device id is stored, and after a delay otherwise. Campaign events carry the rule
 * ids, the event name and the button text.
 */
package velverix.ruleengine.pushmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import apiserver.ApiServer;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velverix.SdkTestSupport;
import velverix.context.utility.PrefsHelper;
import velverix.core.campaign.CampaignEventType;
import velverix.ruleengine.tasks.CampaignEventTask;

@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    private final Application app = SdkTestSupport.app();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer("[{\"id\":\"r7\"}]");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the raw args field of each recorded request to the named call, in arrival order.
     */
    private List<String> args(String call) {
        List<String> args = new ArrayList<>();
        server.received(call).forEach(form -> args.add(form.get("args")));
        return args;
    }

    @Test
    public void appMetaDataSendsOnlyWhatChangedSinceTheLastAcceptedUpload() throws Exception {
        // With no stored device id the upload sends nothing.
        GcmPushRegistry.uploadAppMetaData(app);
        assertTrue(server.received("updateAppMetaData").isEmpty());

        PrefsHelper.putString("deviceId", "dev-1", app);
        // Of these three calls, the first sends the full metadata, the second finds no change and
        // sends nothing, and the third sends only the time zone.
        GcmPushRegistry.uploadAppMetaData(app);
        GcmPushRegistry.uploadAppMetaData(app);
        TimeZone zone = TimeZone.getDefault();
        // GMT+05:30 is 5.5 hours, so _tz is 5.5 * 3600 = 19800 seconds; the default zone is
        // restored in finally so later tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        try {
            GcmPushRegistry.uploadAppMetaData(app);
        } finally {
            TimeZone.setDefault(zone);
        }
        List<String> sent = args("updateAppMetaData");
        assertEquals(2, sent.size());
        assertEquals("velverix.sdk", new JSONObject(sent.get(0)).getString("pkg"));
        assertEquals("{\"_tz\":19800}", sent.get(1));
        // The first upload also carries the app key and the stored device id as form fields.
        assertEquals("key-1", server.received("updateAppMetaData").get(0).get("app_key"));
        assertEquals("dev-1", server.received("updateAppMetaData").get(0).get("device_id"));
    }

    @Test
    public void aFailedDeviceUploadKeepsTheOldCopy() throws Exception {
        PrefsHelper.putString("deviceId", "dev-1", app);
        GcmPushRegistry.uploadDeviceMetaData(app);
        // The first accepted device upload includes md.
        assertTrue(new JSONObject(args("updateDeviceMetaData").get(0)).has("md"));

        // A loopback server on a free port answers every request with result Failed, and records
        // each body to show the upload was sent.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        List<String> failedBodies = new ArrayList<>();
        failing.createContext("/", exchange -> {
            failedBodies.add(new String(exchange.getRequestBody().readAllBytes()));
            byte[] body = "{\"result\":\"Failed\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        // A new token is stored so the next diff has a change to send.
        PrefsHelper.putString("lastGCMRegisterId", "tok-2", app);
        SdkTestSupport.pointAt("http://127.0.0.1:" + failing.getAddress().getPort());
        GcmPushRegistry.uploadDeviceMetaData(app);
        failing.stop(0);
        assertEquals(1, failedBodies.size());

        // Back on the normal server the diff is still taken against the first accepted copy, so
        // only the changed gcm value goes out.
        SdkTestSupport.pointAt(server.url());
        GcmPushRegistry.uploadDeviceMetaData(app);
        assertEquals("{\"gcm\":\"tok-2\"}", args("updateDeviceMetaData").get(1));
    }

    @Test
    public void diffJsonReportsNewAndChangedValuesAndNestedChanges() throws Exception {
        // s, n, d and b each change value, o changes only its inner y, k stays the same, and new
        // is added. The diff keeps the changed and new keys, reduces o to {"y":3} and drops k.
        JSONObject cached = new JSONObject("{\"s\":\"a\",\"n\":1,\"d\":1.5,\"b\":true,\"o\":{\"x\":1,\"y\":2},\"k\":\"q\"}");
        JSONObject recent = new JSONObject("{\"s\":\"b\",\"n\":2,\"d\":2.5,\"b\":false,\"o\":{\"x\":1,\"y\":3},\"k\":\"q\",\"new\":5}");
        JSONObject diff = GcmPushRegistry.diffJson(cached, recent);
        assertEquals(new JSONObject("{\"s\":\"b\",\"n\":2,\"d\":2.5,\"b\":false,\"o\":{\"y\":3},\"new\":5}").toString(),
                diff.toString());
        // Comparing an object with a copy of itself gives an empty diff.
        assertEquals(0, GcmPushRegistry.diffJson(cached, new JSONObject(cached.toString())).length());
    }

    @Test
    public void rulesAreSyncedNowWithADeviceIdAndTwoSecondsLaterWithout() throws Exception {
        // Without a device id nothing is stored at once, so the loop polls every 100 ms for up to
        // 10 seconds for the delayed sync.
        GcmPushRegistry.getInstance(app).syncRulesWhenReady();
        assertEquals("", PrefsHelper.getString("rules", app));
        long deadline = System.currentTimeMillis() + 10000;
        while (PrefsHelper.getString("rules", app).isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertEquals("[{\"id\":\"r7\"}]", PrefsHelper.getString("rules", app));

        PrefsHelper.putString("rules", "", app);
        PrefsHelper.putString("deviceId", "dev-1", app);
        // With a device id the sync finishes before the call returns, making the second of two
        // getRules requests.
        GcmPushRegistry.getInstance(app).syncRulesWhenReady();
        assertEquals("[{\"id\":\"r7\"}]", PrefsHelper.getString("rules", app));
        assertEquals(2, server.received("getRules").size());
    }

    @Test
    public void campaignEventSendsRuleIdsEventAndButtonText() throws Exception {
        ArrayList<String> ruleIds = new ArrayList<>(List.of("r1", "r2"));
        // The request is read right after execute returns; args holds the rule ids as an array,
        // the event name as ev and the button text as btn.
        new CampaignEventTask(app, ruleIds, CampaignEventType.CmpPushTypeBtn2, "Buy").execute();
        assertEquals("{\"rids\":[\"r1\",\"r2\"],\"ev\":\"CmpPushTypeBtn2\",\"btn\":\"Buy\"}", args("campaignEvent").get(0));
    }
}
