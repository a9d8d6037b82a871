package com.zaltatro.ktv.framework.database;

import java.util.Map;

/**
 * One table of the app's database: its name and its columns (name to SQL type), from which the
 * CREATE statement is built.
 */
public abstract class TableSchema {

	/**
	 * The tables DatabaseManager creates, each built with its no-argument constructor.
	 */
	@SuppressWarnings("unchecked")
	public static Class<? extends TableSchema>[] getSchemaClasses() {
		return new Class[] { LocalSongTable.class, SongManagerTable.class };
	}

	public abstract String getTableName();

	protected abstract Map<String, String> getColumns();

	public String getCreateSql() {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (");
		String separator = "";
		for (Map.Entry<String, String> column : getColumns().entrySet()) {
			sql.append(separator).append(column.getKey()).append(' ').append(column.getValue());
			separator = ", ";
		}
		return sql.append(")").toString();
	}
}
