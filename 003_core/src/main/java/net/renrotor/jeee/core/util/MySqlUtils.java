/*
 * Helpers around a MySQL database. backup runs mysqldump as a child process and sends its output
 * to a file, and restore streams a dump file into the mysql client's standard input. The query
 * methods read table and column names through Db and Record. synTable compares field descriptions
 * with the columns found by queryCurrDbInfo and issues ALTER TABLE ... ADD for each missing
 * column, using toMySqlType when no ready-made DDL is given.
 */
package net.renrotor.jeee.core.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.renrotor.jeee.core.common.SqlHelper;

import org.springframework.util.StringUtils;

/**
 * MySql工具类
 */
public class MySqlUtils {
	/**
	 * mysql 备份
	 *
	 * @param user       用户名
	 * @param pass       密码
	 * @param mysqlpath  mysql bin 目录
	 * @param targetpath 备份文件目录
	 * @return true 表示导出成功
	 */
	public static Boolean backup(String user, String pass, String host, String port, String db, String mysqlpath, String targetpath, String filename) {
		Boolean r = false;
		try {
			// targetpath is joined to filename with no separator added, so it must end with one,
			// e.g. "/data/bak/" + "db.sql"; missing directories are created first.
			File file = new File(targetpath);
			if (!file.exists()) {
				file.mkdirs();
			}
			// 密码不输出到日志
			String logCmd = mysqlpath + "mysqldump -h " + host + " -P " + port + " -u" + user + " -p****** " + db + " >" + targetpath + filename;
			System.out.println(logCmd);
			// Each argument is a separate element and no shell runs, so stdout is sent to the file
			// by redirectOutput. "--password=" also passes an empty password, where a bare "-p" would wait for one.
			ProcessBuilder builder = new ProcessBuilder(mysqlpath + "mysqldump", "-h", host, "-P", port, "-u" + user, "--password=" + pass, db);
			builder.redirectOutput(new File(targetpath + filename));

			Process child = builder.start();
			child.waitFor();
			// r becomes true once waitFor returns; an exception from directory creation, process
			// start or waiting leaves it false.
			r = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * mysql还原
	 *
	 * @param user      用户名
	 * @param pass      密码
	 * @param mysqlpath mysql bin 目录
	 * @param target    备份文件绝对路径
	 */
	public static void restore(String user, String pass, String db, String mysqlpath, String target) {
		try {
			//还原
			Runtime runtime = Runtime.getRuntime();
			// The host is fixed to localhost and the password is joined directly to -p; the whole
			// file is read into memory before anything is written to the client's input.
			Process process = runtime.exec(new String[]{mysqlpath + "mysql", "-hlocalhost", "-u" + user, "-p" + pass, "--default-character-set=utf8", db});
			OutputStream outputStream = process.getOutputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(target), "utf-8"));
			String str = null;
			StringBuffer sb = new StringBuffer();
			while ((str = br.readLine()) != null) {
				// Each line gets \r\n back because readLine strips line endings.
				sb.append(str + "\r\n");
			}
			str = sb.toString();
			OutputStreamWriter writer = new OutputStreamWriter(outputStream, "utf-8");
			writer.write(str);
			writer.flush();
			// Closing the stream signals end of input to the client.
			outputStream.close();
			br.close();
			writer.close();
		} catch (Exception e) {
			ExceptionUtils.throwProjectException(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前数据库的所有的表名
	 *
	 * @return 返回当前数据库 所有的表名
	 */
	public static List<String> getTableNames() {
		List<String> tableNames = new ArrayList<String>();
		List<Record> records = Db.find("BLES");
		for (Record record : records) {
			// Takes the column listed first by getNames, or "-" when its value is null, and
			// lowercases it before the view_ check.
			String table = record.getString(record.getNames().get(0), "-").toLowerCase();
			//不是以view_开头的表  都是实体表
			if (!table.startsWith("view_")) {
				tableNames.add(table);
			}
		}
		return tableNames;
	}

	/**
	 * 通过表名  返回表中字段名
	 *
	 * @param table 表名
	 * @return 字段名
	 */
	public static List<String> getFieldNames(String table) {
		List<String> fieldNames = new ArrayList<String>();
		Map<String, String> meta = Db.getMetaData(table);
		for (Map.Entry<String, String> entry : meta.entrySet()) {
			// Only the keys of the metadata map are kept, lowercased.
			fieldNames.add(entry.getKey().toLowerCase());
		}
		return fieldNames;
	}

	/**
	 * 查询当前数据库所有的表和字段信息
	 *
	 * @return Map with table as key List is columns.
	 */
	public static Map<String, List<String>> queryCurrDbInfo() {
		Map<String, List<String>> infos = new HashMap<String, List<String>>();

		// The join keeps only base tables of the current schema, and ORDER BY makes each table's
		// list follow column order.
		String sql = "SELECT a.TABLE_SCHEMA, a.TABLE_NAME, a.COLUMN_NAME FROM information_schema. COLUMNS a INNER JOIN information_schema.`TABLES` b ON a.TABLE_NAME = b.TABLE_NAME "
				+ "WHERE a.TABLE_SCHEMA = database() AND b.TABLE_SCHEMA = database() AND b.TABLE_TYPE = 'BASE TABLE' ORDER BY a.TABLE_NAME, ORDINAL_POSITION";
		List<Record> records = Db.find(sql);
		String table = "";
		String column = "";
		for (Record record : records) {
			table = record.getString("TABLE_NAME");
			column = record.getString("COLUMN_NAME");
			// Groups rows by table: rows (user,id) and (user,name) give {user=[id, name]}.
			List<String> cols = infos.get(table);
			cols = cols == null ? new ArrayList<String>() : cols;
			cols.add(column);
			infos.put(table, cols);
		}
		return infos;
	}

	/**
	 * 同步实体表,不存在的字段则添加
	 */
	public static void synTable(List<Map<String, String>> list) {
		//当前数据库中所有的表和表字段
		Map<String, List<String>> dbInfo = queryCurrDbInfo();
		List<String> notExistTable = new ArrayList<String>();
		Set<String> tableNames = dbInfo.keySet();
		//循环表的字段,是否在数据库中存在
		for (Map<String, String> info : list) {
			// Each map describes one entity field by the keys table, name, nullable, type, length,
			// scale, memo, defaultValue and ddl.
			String tableName = info.get("table");
			//如果数据库中表不存在,则本表跳过
			if (tableNames.contains(tableName)) {
				List<String> fieldNames = dbInfo.get(tableName);
				// 驼峰转下划线
				String name = SqlHelper.toDbName(info.get("name")).toLowerCase();
				if (!fieldNames.contains(name)) {
					//update table
					String notnull = "true".equals(info.get("nullable")) ? "" : " NOT NULL ";
					String type = info.get("type");
					String length = info.get("length");
					String scale = info.get("scale");
					String memo = info.get("memo");
					String defaultValue = info.get("defaultValue");
					defaultValue = defaultValue == null ? "NULL" : defaultValue;
					// A missing value becomes NULL unquoted, any casing of "null" stays bare, and
					// other values are quoted: "0" gives '0'.
					defaultValue = defaultValue.equalsIgnoreCase("null") ? defaultValue : "'" + defaultValue + "'";
					String ddl = info.get("ddl");
					// A non-empty ddl entry is run as given; otherwise the statement is built,
					// e.g. table user, a name converting to age, type java.lang.Integer, nullable
					// "true", no default and memo Age give ALTER TABLE `user` ADD `age` INT(10)
					// DEFAULT NULL COMMENT 'Age'.
					if (StringUtils.isEmpty(ddl)) {
						type = toMySqlType(type, length, scale) + " ";
						ddl = "ALTER TABLE `" + tableName + "` ADD `" + name + "` " + type + notnull + "DEFAULT " + defaultValue + " COMMENT '" + memo + "'";
					}
					Db.update(ddl);
				}
			} else if (!notExistTable.contains(tableName)) {
				System.out.println(tableName + "不存在");
				notExistTable.add(tableName);
			}
		}
	}

	/**
	 * java类型转mysql类型 只处理常用的类型
	 *
	 * @param type   java类型
	 * @param length 长度
	 * @param scale  小数位
	 * @return 返回mysql类型
	 */
	private static String toMySqlType(String type, String length, String scale) {
		Map<String, String> map = new HashMap<String, String>();
		//字符类型
		map.put("java.lang.String", "VARCHAR(255)");
		//二进制数据类型
		map.put("java.lang.byte[]", "BLOB");
		//常用数字类型
		map.put("java.lang.Long", "INT(10)");
		map.put("java.lang.Integer", "INT(10)");
		map.put("java.lang.BigInteger", "BIGINT(20)");
		//bool类型
		map.put("java.lang.Boolean", "INT(1)");
		//浮点型
		map.put("java.lang.Float", "FLOAT(10,2)");
		map.put("java.lang.Double", "DOUBLE(10,2)");
		//精确小数
		map.put("java.math.BigDecimal", "DECIMAL(20,2)");
		//日期相关
		map.put("java.sql.Date", "DATETIME");
		map.put("java.util.Date", "DATETIME");
		// Lookup is by exact class name; null or unmapped types fall back to VARCHAR(255).
		String t = map.get(type);
		if (t == null) {
			return "VARCHAR(255)";
		}
		return t;

	}
}
