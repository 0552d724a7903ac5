/*
 * Collects the serving cell and, when allowed, the connected Wi-Fi link into a JSON object of
 * mostly string values. Nothing is read unless coarse or fine location permission is held. The
 * cell location is fetched only for GSM or CDMA phones, and the object is filled only when one of
 * those is found. Failures are swallowed, so callers get an empty or partly filled object instead
 * of an exception.
 */
package velverix.context.sensor;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import org.json.JSONObject;

import velverix.core.model.ConnectionType;
import velverix.context.utility.DeviceUtils;

public class CellInfo {
    /**
     * Static timestamp starting at 0; nothing in this class reads or writes it.
     */
    public static long timestamp = 0;
    public static JSONObject collect(Context context) {
        JSONObject obj = new JSONObject();


        boolean coarsePermitted = DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean finePermitted = DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

        if (coarsePermitted || finePermitted) {
            try {
                TelephonyManager tel = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                int cid = 0, lac = 0;
                String operator;
                GsmCellLocation gsmLoc = null;
                CdmaCellLocation cdmaLoc = null;

                int mPhoneType = tel.getPhoneType();
                // This lookup has its own try block, so a failing call or cast leaves both
                // locations null, which yields an empty object.
                try {
                    if (mPhoneType == TelephonyManager.PHONE_TYPE_GSM) {
                        gsmLoc = (GsmCellLocation) tel.getCellLocation();
                    }
                    else if (mPhoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                        cdmaLoc = (CdmaCellLocation) tel.getCellLocation();
                    }
                }
                catch(Exception exx) {

                }



                if ((null != gsmLoc) || (null != cdmaLoc ) ) {
                    operator = tel.getNetworkOperator();

                    String strMcc = "";
                    String strMnc = "";
                    ConnectionType ct = DeviceUtils.getNetworkType(context);





                    // The operator string is split after three characters: 12345 gives MCC 123 and
                    // MNC 45, while a string of length three or less leaves both empty.
                    if (operator != null && operator.length() > 3) {
                        try {
                            strMcc = operator.substring(0, 3);
                            strMnc = operator.substring(3);
                        }
                        catch(Exception ex1) {

                        }
                    }
                    if (gsmLoc != null) {
                        cid = gsmLoc.getCid();
                        lac = gsmLoc.getLac();
                    }
                    else if (cdmaLoc != null) {
                        // For CDMA the base-station id fills cid and the network id fills lac, so
                        // these keys carry different values per phone type.
                        cid = cdmaLoc.getBaseStationId();
                        lac = cdmaLoc.getNetworkId();
                    }

                    String imsi = tel.getSubscriberId();


                    // A null subscriber id or operator name is stored as a single space instead of
                    // being left out.
                    if (imsi == null) imsi = " ";



                    String op_nm = tel.getNetworkOperatorName();

                    if (op_nm == null) op_nm = " ";
                    int network_type = tel.getNetworkType();


                    if (strMcc != null && strMcc.length() > 0) {
                        // Parsing through Integer drops leading zeros, so an MNC of 05 is stored
                        // as 5; a non-numeric part throws and ends collection at this point.
                        obj.put("mcc" , Integer.parseInt(strMcc) + ""); } else { obj.put("mcc","");  }
                    if (strMnc != null && strMnc.length() > 0) {
                        obj.put("mnc" , Integer.parseInt(strMnc) + "");
                    } else { obj.put("mnc","");  }
                    obj.put("cid" , cid + "");
                    obj.put("lac" , lac + "");
                    obj.put("imsi", imsi + "");
                    obj.put("ope", op_nm  + "");
                    obj.put("ntype", network_type  + "");
                    obj.put("ptype", mPhoneType  + "");
                    obj.put("ctype", ct.getCode() + "");
                    obj.put("rtype", tel.isNetworkRoaming()  + "");

                    // Wi-Fi details need their own permission check and try block, so missing
                    // access or a failure here still keeps the cell fields.
                    try {
                        if (DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {

                            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                            if (null != wifiInfo) {
                                obj.put("ssid", wifiInfo.getSSID());
                                obj.put("bssid", wifiInfo.getBSSID());
                                obj.put("level", wifiInfo.getLinkSpeed() + "");
                                // getFrequency needs API 21; older devices record "0" instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    obj.put("freq", wifiInfo.getFrequency() + "");
                                }
                                else {
                                    obj.put("freq", "0");
                                }
                                // isconnected is set to 1 whenever connection info exists and is
                                // never written as 0.
                                obj.put("isconnected", "1");
                            }
                        }

                    }
                    catch(Exception e) {



                    }
                }
            }
            catch (SecurityException se) {
            }
            catch (NullPointerException ne) {
            }
            catch (Exception e) {
            }
        }
        return obj;
    }
}
