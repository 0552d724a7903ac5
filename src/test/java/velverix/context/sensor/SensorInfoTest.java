/*
 * Tests the JSON that the battery and cell collectors build, where every value is stored as a
 * string. The battery reading comes from the sticky ACTION_BATTERY_CHANGED broadcast. The cell
 * reading comes from a shadowed GSM TelephonyManager and depends on location permission.
 */
package velverix.context.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velverix.SdkTestSupport;
import velverix.context.utility.DeviceUtils;

@RunWith(RobolectricTestRunner.class)
public class SensorInfoTest {
    private final Application app = SdkTestSupport.app();

    @Test
    public void batteryValuesComeFromTheStickyBroadcastAsText() throws Exception {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 45);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 50);
        battery.putExtra(BatteryManager.EXTRA_VOLTAGE, 3900);
        // Level 45 on a scale of 50 gives 45 * 100 / 50 = 90 percent, reported as "90"; the
        // voltage passes through unchanged as "3900".
        app.sendStickyBroadcast(battery);
        JSONObject info = BatteryInfo.collect(app);
        assertEquals("90", info.get("pe"));
        assertEquals("3900", info.get("v"));
    }

    @Test
    public void cellInfoSplitsTheOperatorAndAddsWifi() throws Exception {
        // These grants let the collector read the cell location, Wi-Fi state and phone state; the
        // last test leaves them out.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tel = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tel).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // The six-digit operator is split after its third digit, giving "310" as mcc and "260" as
        // mnc.
        shadowOf(tel).setNetworkOperator("310260");
        GsmCellLocation location = new GsmCellLocation();
        // lac 7 and cid 1234 come back as text.
        location.setLacAndCid(7, 1234);
        shadowOf(tel).setCellLocation(location);

        JSONObject info = CellInfo.collect(app);
        assertEquals("310", info.get("mcc"));
        assertEquals("260", info.get("mnc"));
        assertEquals("1234", info.get("cid"));
        assertEquals("7", info.get("lac"));
        // The network type code and the connection flag are added as strings alongside the cell
        // fields.
        assertEquals(DeviceUtils.getNetworkType(app).getCode() + "", info.get("ctype"));
        assertEquals("1", info.get("isconnected"));
    }

    @Test
    public void cellInfoIsEmptyWithoutLocationPermission() {
        TelephonyManager tel = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tel).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(tel).setCellLocation(new GsmCellLocation());
        // Without the coarse location grant the collector returns an empty object, with no partial
        // fields.
        assertEquals(0, CellInfo.collect(app).length());
    }
}
