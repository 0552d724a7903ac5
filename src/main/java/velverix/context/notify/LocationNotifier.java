/*
 * Refreshes a cached location record from the newest matched GPS or Wi-Fi record, then broadcasts
 * a LOCATION change. onChange reads the last entry of each matched table and picks whichever has
 * the larger timestamp. It copies that entry's JSON data into the cached table, adds a provider
 * tag and a confidence of 1.0, and finally calls sendEvent. The cached table is treated as holding
 * one row: its first row is updated when present, otherwise a new one is inserted.
 */
package velverix.context.notify;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

import velverix.core.model.ContextType;
import velverix.activitysdk.Api;
import velverix.context.storage.ContextStore;
import velverix.context.storage.Record;
import velverix.context.storage.TableType;

public class LocationNotifier {
	Context context = null;
	
	public LocationNotifier(Context context) {

		this.context = context;
	}
	
	
	public void onChange() {

		boolean updateUsingWifi = false;
		boolean updateUsingGps = false;

		ContextStore db = ContextStore.getInstance(context);
		Record wifiRecord = null;
		Record gpsRecord = null;

		// The last element of each list is taken as the latest match.
		List<Record> gpsMatched =  db.getRecords(TableType.ELocationMatchedtbl, 0,"");
		if (null != gpsMatched && gpsMatched.size() > 0) {
			gpsRecord = gpsMatched.get(gpsMatched.size() - 1);
		}

		List<Record> wifiMatched =  db.getRecords(TableType.EWifiMatchedTbl, 0,"");

		if (null != wifiMatched && wifiMatched.size() > 0) {
			wifiRecord = wifiMatched.get(wifiMatched.size() - 1);
		}

		// The newer of the latest GPS and Wi-Fi matches becomes the cached location
		if (null != gpsRecord && null != wifiRecord) {

			// Ties go to Wi-Fi: with timestamps 500 and 500 the GPS test fails and the else branch
			// sets the Wi-Fi flag.
			if (gpsRecord.getTimestamp() > wifiRecord.getTimestamp()) {
				updateUsingGps = true;
			}
			else {
				updateUsingWifi = true;
			}
		}
		else if  ( null == gpsRecord && null != wifiRecord) {
			updateUsingWifi = true;

		}
		else if  ( null != gpsRecord && null == wifiRecord) {
			updateUsingGps = true;
		}


		// When neither table has a record, both flags stay false and no cached record is written.
		if (updateUsingGps) {

			List<Record> record= db.getRecords(TableType.ELocationCachedTbl, 0, "");

			try {

				String jsn = gpsRecord.getData();

				JSONObject obj = new JSONObject(jsn);

				// Only the first cached row is reused, and its timestamp becomes the source
				// record's.
				if (record != null && record.size() > 0 ) {
					Record rec = record.get(0);
					rec.setTableName(TableType.ELocationCachedTbl.toString());
					rec.setTimestamp(gpsRecord.getTimestamp());
					obj.put("provider","GPS");
					obj.put("conf", 1.0);
					rec.setData(obj.toString());
					db.updateRecord(rec);
				}
				else {

					Record rec = new Record();
					rec.setTableName(TableType.ELocationCachedTbl.toString());
					rec.setTimestamp(gpsRecord.getTimestamp());
					obj.put("provider","GPS");
					obj.put("conf", 1.0);
					rec.setData(obj.toString());
					db.insertRecord(rec);


				}

			}
			catch(Exception ex) {

			}

		}

		if (updateUsingWifi) {

			List<Record> record= db.getRecords(TableType.ELocationCachedTbl, 0,"");

			try {

				String jsn = wifiRecord.getData();

				JSONObject obj = new JSONObject(jsn);

				if (record != null && record.size() > 0 ) {
					Record rec = record.get(0);
					rec.setTableName(TableType.ELocationCachedTbl.toString());
					rec.setTimestamp(wifiRecord.getTimestamp());
					obj.put("provider","WIFI");
					obj.put("conf", 1.0);
					rec.setData(obj.toString());
					db.updateRecord(rec);
				}
				else {

					Record rec = new Record();
					rec.setTableName(TableType.ELocationCachedTbl.toString());
					rec.setTimestamp(wifiRecord.getTimestamp());
					obj.put("provider","WIFI");
					obj.put("conf", 1.0);
					rec.setData(obj.toString());
					db.insertRecord(rec);


				}

			}
			catch(Exception ex) {

			}
		}


        gpsMatched.clear();
        wifiMatched.clear();

		sendEvent();
	}
	public void sendEvent() {
		if (!Api.isApiServiceStopped) {
			Api.getInstance().sendBroadcast("rulemgr_context_change_event", "rulemgr_context_change_type", ContextType.LOCATION.toString());
		}
		

	}
}
