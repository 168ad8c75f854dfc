/*
 * Maps rows that record a table name with a timestamp, a deletion flag and an update count, and
 * looks a row up by table name. getLatestTableInfoByTableName builds a where clause from the
 * escaped name and returns the first row that getAll yields.
 */
package com.selsadex.model;

import java.util.List;

public class TableInfo extends XtrSQLWrapper  {

	@Override
	public String[] getPojoFields() { 
		 String pojoProperties[]={"updated_table_id", "table_name", "last_timestamp", "is_deleted", "update_count"
				};
				    return pojoProperties;
	}
	private String is_deleted;
	private String updated_table_id;
	private String table_name;
	private String last_timestamp;
	/**
	 * Not in getPojoFields. The listed "update_count" is the String field below, so this int and
	 * that String are set separately.
	 */
	private int updateCount;
	private String update_count;
	public String getIsDeleted() {
		return is_deleted;
	}
	public void setIsDeleted(String isDeleted) {
		this.is_deleted = isDeleted;
	}
	public String getUpdateTableId() {
		return updated_table_id;
	}
	public void setUpdateTableId(String updateTableId) {
		this.updated_table_id = updateTableId;
	}
	public String getTableName() {
		return table_name;
	}
	public void setTableName(String tableName) {
		this.table_name = tableName;
	}
	public String getLastTimestamp() {
		return last_timestamp;
	}
	public void setLastTimestamp(String lastTimestamp) {
		this.last_timestamp = lastTimestamp;
	}
	public int getUpdateCount() {
		return updateCount;
	}
	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}
	public String getUpdate_count() {
		return update_count;
	}
	public void setUpdate_count(String update_count) {
		this.update_count = update_count;
	}
	public TableInfo getLatestTableInfoByTableName(String tableName){
		// escape single quotes so the name stays inside the SQL string literal
		String safeTableName = tableName == null ? null : tableName.replace("'", "''");
		String query = " where table_name = '"+safeTableName+"'";
		// false because the query is only a where clause. With no matching row, null is
		// returned.
		List<Object> listObj = new TableInfo().getAll(query, false);
		if (listObj.isEmpty()) {
			return null;
		}
		// The query has no order by, so the first row is whatever getAll returns first. An element
		// of another type would throw ClassCastException.
		TableInfo tableInfo = (TableInfo)listObj.get(0);	
		return tableInfo;
	}
	@Override
	public String getPrimaryKey() {
		return "updated_table_id";
	}
	
}
