/*
 * Wraps one database row as a name-to-value map with an optional table name. Typed getters cast
 * the stored value, and toDbName rewrites every key through SqlHelper.toDbName.
 */
package net.renrotor.jeee.core.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.core.common.SqlHelper;

/**
 * JDBC数据库一行记录的封装类
 */
public class Record {

	private String table;
	/**
	 * Each public constructor copies the given entries into a new HashMap, so the order of a
	 * LinkedHashMap argument is not kept; only the private constructor leaves this null.
	 */
	private Map<String, Object> row;

	private Record() {
	}

	public Record(LinkedHashMap<String, Object> map) {
		if (row == null) {
			row = new HashMap<>();
		}
		row.putAll(map);
	}

	public Record(Map<String, Object> map) {
		if (row == null) {
			row = new HashMap<>();
		}
		row.putAll(map);
	}

	public Record(String table, LinkedHashMap<String, Object> map) {
		this.table = table;
		if (row == null) {
			row = new HashMap<>();
		}
		row.putAll(map);
	}

	public Record(String table, Map<String, Object> map) {
		this.table = table;
		if (row == null) {
			row = new HashMap<>();
		}
		row.putAll(map);
	}

	public void setValue(String name, Object value) {
		row.put(name, value);
	}

	/**
	 * The typed getters cast without conversion, so a stored value of another type throws
	 * ClassCastException; the two-argument forms return the default only when the value is null or
	 * absent.
	 */
	public Date getDate(String name, Date def_value) {
		Object v = row.get(name);
		return v == null ? def_value : (Date) v;
	}

	public Date getDate(String name) {
		return (Date) row.get(name);
	}

	public Boolean getBoolean(String name, Boolean def_value) {
		Object v = row.get(name);
		return v == null ? def_value : (Boolean) v;
	}

	public Boolean getBoolean(String name) {
		return (Boolean) row.get(name);
	}

	public String getString(String name, String def_value) {
		Object v = row.get(name);
		return v == null ? def_value : (String) v;
	}

	public String getString(String name) {
		// String.valueOf turns an absent or null value into the text "null", unlike
		// getString(name, def_value).
		return String.valueOf(row.get(name));
	}

	public Integer getInteger(String name, Integer def_value) {
		Object v = row.get(name);
		return v == null ? def_value : (Integer) v;
	}

	public Integer getInteger(String name) {
		return (Integer) row.get(name);
	}

	public Long getLong(String name, Long def_value) {
		Object v = row.get(name);
		return v == null ? def_value : (Long) v;
	}

	public Long getLong(String name) {
		return (Long) row.get(name);
	}

	public Object getObj(String name, Object def_value) {
		Object v = row.get(name);
		return v == null ? def_value : v;
	}

	public Object getObj(String name) {
		return row.get(name);
	}

	public List<String> getNames() {
		List<String> names = new ArrayList<>();
		for (Map.Entry<String, Object> entry : row.entrySet()) {
			names.add(entry.getKey());
		}
		return names;
	}

	public List<Object> getValues() {
		List<Object> values = new ArrayList<>();
		for (Map.Entry<String, Object> entry : row.entrySet()) {
			values.add(entry.getValue());
		}
		return values;
	}

	public Map<String, Object> toMap() {
		// Returns the live map, so changes made through it alter this record.
		return row;
	}

	@Override
	public String toString() {
		return row.toString();
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public Object remove(String name) {
		if (row == null) {
			return null;
		}
		return row.remove(name);
	}

	public void removeBeginWithKey(String key) {
		if (row == null) {
			return;
		}
		// Iterates over the copy made by getNames, so removing entries inside the loop is allowed.
		for (String name : getNames()) {
			if (name.startsWith(key)) {
				this.remove(name);
			}
		}
	}

	public void toDbName() {
		// A later key overwrites an earlier one that converts to the same name; the new map keeps
		// the old iteration order.
		Map<String, Object> m = new LinkedHashMap<String, Object>(row.size());
		for (Map.Entry<String, Object> entry : row.entrySet()) {
			m.put(SqlHelper.toDbName(entry.getKey()), entry.getValue());
		}
		this.row = m;
	}
}
