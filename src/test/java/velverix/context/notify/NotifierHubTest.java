/*
 * Tests how NotifierHub turns a context change into broadcasts under the
 * rulemgr_context_change_event action. A LOCATION change also picks the newest matched location
 * record and keeps it as the single cached copy. Records are inserted straight into ContextStore.
 * Broadcasts are read back from the Robolectric shadow of the application in the order they were
 * sent.
 */
package velverix.context.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import apiserver.ApiServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velverix.SdkTestSupport;
import velverix.activitysdk.Api;
import velverix.context.storage.ContextStore;
import velverix.context.storage.Record;
import velverix.context.storage.TableType;

@RunWith(RobolectricTestRunner.class)
public class NotifierHubTest {
    private final Application app = SdkTestSupport.app();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Each test begins with the SDK marked stopped, so the second test can show that
        // dispatches before start send nothing.
        Api.isApiServiceStopped = true;
        server = SdkTestSupport.startServer(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes one record into the given table, named by the enum constant, with the timestamp that
     * decides which match counts as newest.
     */
    private void store(TableType table, long ts, String data) {
        Record rec = new Record();
        rec.setTableName(table.name());
        rec.setTimestamp(ts);
        rec.setData(data);
        ContextStore.getInstance(app).insertRecord(rec);
    }

    /**
     * Collects the change-type extra of every context-change broadcast so far, in send order, and
     * skips any other broadcast.
     */
    private List<String> changeTypes() {
        List<String> types = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("rulemgr_context_change_event".equals(intent.getAction())) {
                types.add(intent.getStringExtra("rulemgr_context_change_type"));
            }
        }
        return types;
    }

    @Test
    public void locationChangeCachesTheNewestMatchAndBroadcasts() throws Exception {
        Api.getInstance().start(app);
        // The location match at 100 is older than the Wi-Fi match at 200, so the Wi-Fi data with
        // lat 2 is cached, tagged with provider WIFI and confidence 1.0.
        store(TableType.ELocationMatchedtbl, 100, "{\"lat\":1}");
        store(TableType.EWifiMatchedTbl, 200, "{\"lat\":2}");
        NotifierHub hub = new NotifierHub(app);
        hub.dispatchChange("LOCATION");

        List<Record> cached = ContextStore.getInstance(app).getRecords(TableType.ELocationCachedTbl, 0, "");
        assertEquals(1, cached.size());
        JSONObject data = new JSONObject(cached.get(0).getData());
        assertEquals(2, data.getInt("lat"));
        assertEquals("WIFI", data.getString("provider"));
        assertEquals(1.0, data.getDouble("conf"), 0);
        assertEquals(List.of("LOCATION"), changeTypes());

        // A newer location match at 300 replaces the cached entry instead of adding a second one,
        // and its provider becomes GPS.
        store(TableType.ELocationMatchedtbl, 300, "{\"lat\":3}");
        hub.dispatchChange("LOCATION");
        cached = ContextStore.getInstance(app).getRecords(TableType.ELocationCachedTbl, 0, "");
        assertEquals(1, cached.size());
        assertEquals(300, cached.get(0).getTimestamp());
        assertEquals("GPS", new JSONObject(cached.get(0).getData()).getString("provider"));
    }

    @Test
    public void otherTypesAndEventsOnlyBroadcastOnceStarted() {
        NotifierHub hub = new NotifierHub(app);
        // The SDK has not been started here, so this dispatch broadcasts nothing.
        hub.dispatchChange("TIME");
        assertTrue(changeTypes().isEmpty());

        Api.getInstance().start(app);
        store(TableType.ELocationMatchedtbl, 100, "{}");
        // These types broadcast in order but cache nothing.
        for (String type : new String[] {"INTEREST", "EVENTS", "VARIABLES", "TIME"}) {
            hub.dispatchChange(type);
        }
        // dispatchEvent broadcasts LOCATION without the caching step, so the cached table stays
        // empty even though a matched record exists.
        hub.dispatchEvent("LOCATION");
        assertEquals(List.of("INTEREST", "EVENTS", "VARIABLES", "TIME", "LOCATION"), changeTypes());
        assertTrue(ContextStore.getInstance(app).getRecords(TableType.ELocationCachedTbl, 0, "").isEmpty());
    }
}
