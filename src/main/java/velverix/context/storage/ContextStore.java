package velverix.context.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the sensed context, one table per TableType.
 */
public class ContextStore extends SQLiteOpenHelper {

	private static final String DB_NAME = "velverix_context.db";
	private static final int DB_VERSION = 1;

	static private ContextStore instance = null;

	private final Context context;

	private ContextStore(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * The shared store, opened anew when the application context is another one.
	 */
	static public synchronized ContextStore getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// This compares references. Another application context gets a new helper on the same
		// database file.
		if (instance == null || instance.context != appContext) {
			instance = new ContextStore(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables are made only when the file is first created. onUpgrade is empty, so a later
		// TableType constant gets a table only in a new database.
		for (TableType table : TableType.values()) {
			db.execSQL("CREATE TABLE " + table.name()
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, ts INTEGER, data TEXT)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Rows oldest first. A limit of 0 gives every row, and an empty where clause every row.
	 */
	public List<Record> getRecords(TableType table, int limit, String where) {
		List<Record> records = new ArrayList<Record>();
		// A null selection means no WHERE clause, so both null and "" select every row.
		String selection = (where == null || where.isEmpty()) ? null : where;
		String limitText = (limit > 0) ? String.valueOf(limit) : null;
		// AUTOINCREMENT ids only grow, so "id ASC" returns rows in insertion order.
		Cursor cursor = getReadableDatabase().query(table.name(), new String[] {"id", "ts", "data"},
				selection, null, null, null, "id ASC", limitText);
		try {
			while (cursor.moveToNext()) {
				Record rec = new Record();
				rec.setId(cursor.getLong(0));
				rec.setTableName(table.name());
				rec.setTimestamp(cursor.getLong(1));
				rec.setData(cursor.getString(2));
				records.add(rec);
			}
		} finally {
			cursor.close();
		}
		return records;
	}

	/**
	 * Inserts into the table that the record's table name names, and gives the record its new id.
	 */
	public void insertRecord(Record record) {
		// valueOf throws for a name that is no TableType constant, including Record's default "".
		// A failed insert returns -1, which becomes the record's id.
		long id = getWritableDatabase().insert(TableType.valueOf(record.getTableName()).name(), null, values(record));
		record.setId(id);
	}

	public void updateRecord(Record record) {
		// Rows are matched by id alone. A record that was never inserted has id 0, which matches
		// no AUTOINCREMENT row.
		getWritableDatabase().update(TableType.valueOf(record.getTableName()).name(), values(record), "id = ?",
				new String[] {String.valueOf(record.getId())});
	}

	private static ContentValues values(Record record) {
		ContentValues values = new ContentValues();
		// id is left out, so SQLite assigns it on insert and update never changes it.
		values.put("ts", record.getTimestamp());
		values.put("data", record.getData());
		return values;
	}
}
