package velverix.context.storage;

/**
 * One row of a context store table: its id, table name, timestamp and JSON data.
 */
public class Record {
	/**
	 * id stays 0 until insertRecord sets it. The "" table name must be replaced by a TableType
	 * name before insert or update.
	 */
	private long id = 0;
	private String tableName = "";
	private long timestamp = 0;
	private String data = "";

	public Record() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
