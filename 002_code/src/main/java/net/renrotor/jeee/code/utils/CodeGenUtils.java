/*
 * Generates Java source for a fixed list of tables by rendering FreeMarker templates from the
 * classpath root. main fills a shared model with project-wide keys and calls genCode once per
 * layer: entity, dao, service and web. For each table, genCode overwrites the table keys in that
 * same model. For the entity pass only, it also adds a column list read from information_schema.
 * It then writes the rendered text to codePath/<package>/<layer>/<ClassName><suffix>.java. TYPEMAP
 * serves two lookups: SQL data type to Java type, and layer name to class-name suffix. Connection
 * settings and the output root come from system properties, with defaults.
 */
package net.renrotor.jeee.code.utils;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.code.entity.ColumnInfo;
import net.renrotor.jeee.code.entity.TableInfo;
import net.renrotor.jeee.core.common.SqlHelper;
import net.renrotor.jeee.core.util.DateUtils;
import net.renrotor.jeee.core.util.Db;
import net.renrotor.jeee.core.util.IoUtils;
import net.renrotor.jeee.core.util.Record;

/**
 * 代码生成工具(从数据表)
 **/
public class CodeGenUtils {
    // -Dcodegen.user/pass/server/db/path override the defaults
    public static final String user = System.getProperty("codegen.user", "root");//用户
    public static final String pass = System.getProperty("codegen.pass", "<DB_PASSWORD>");//密码
    /**
     * Expected as host:port, because getConnection splices it straight into the JDBC URL.
     */
    public static final String server = System.getProperty("codegen.server", "203.0.113.10:9506");//服务器
    public static final String DbName = System.getProperty("codegen.db", "acme_assets");
    /**
     * Root under which createCodeFile builds the package folders.
     */
    public static final String codePath = System.getProperty("codegen.path", "/Users/developer/Desktop/src");

    public static void main(String[] args) {
        List<TableInfo> tables = new ArrayList<>();
        Map<String, Object> model = new HashMap<>();
        model.put("projectName", "示例公司资产管理系统");//项目名
        model.put("date", DateUtils.parseDate(new Date()));//日期
        model.put("author", "CodeGenUtils");//作者

        // Each entry gives the table, package, class name and description that genCode puts into
        // the model.
        tables.add(new TableInfo("assets_report", "com.yiyon.assets", "AssetsReport", "资产报备"));
        tables.add(new TableInfo("assets_report_detail", "com.yiyon.assets", "AssetsReportDetail", "资产报备单明细"));
        tables.add(new TableInfo("assets_card", "com.yiyon.assets", "AssetsCard", "资产卡片"));
        tables.add(new TableInfo("assets_inspection", "com.yiyon.assets", "AssetsInspection", "资产巡检计划"));
        tables.add(new TableInfo("assets_inspection_detail", "com.yiyon.assets", "AssetsInspectionDetail", "巡检计划所含资产"));
        tables.add(new TableInfo("assets_raise_repair", "com.yiyon.assets", "AssetsRaiseRepair", "资产报修单"));
        tables.add(new TableInfo("assets_raise_repair_detail", "com.yiyon.assets", "AssetsRaiseRepairDetail", "报修单所含资产"));
        tables.add(new TableInfo("assets_repair", "com.yiyon.assets", "AssetsRepair", "资产维修单"));
        tables.add(new TableInfo("assets_repair_detail", "com.yiyon.assets", "AssetsRepairDetail", "资产维修详细信息"));
        tables.add(new TableInfo("assets_repair_result", "com.yiyon.assets", "AssetsRepairResult", "维修实际承办结果"));
        tables.add(new TableInfo("assets_internal_transfer", "com.yiyon.assets", "AssetsInternalTransfer", "资产内部调拨单"));
        tables.add(
                new TableInfo("assets_internal_transfer_detail", "com.yiyon.assets", "AssetsInternalTransferDetail", "内部调拨单所含资产及承办结果"));
        tables.add(new TableInfo("assets_external_transfer", "com.yiyon.assets", "AssetsExternalTransfer", "资产外部转移单"));
        tables.add(
            new TableInfo("assets_external_transfer_detail", "com.yiyon.assets", "AssetsExternalTransferDetail", "外部调拨单所含资产"));
        tables.add(new TableInfo("assets_handle", "com.yiyon.assets", "AssetsHandle", "资产处置单"));
        tables.add(new TableInfo("assets_handle_detail", "com.yiyon.assets", "AssetsHandleDetail", "资产处置所含资产"));
        tables.add(new TableInfo("assets_apply", "com.yiyon.assets", "AssetsApply", "资产领用申请"));
        tables.add(new TableInfo("assets_apple_detail", "com.yiyon.assets", "AssetsApplyDetail", "领用申请所含资产"));
        tables.add(new TableInfo("assets_return", "com.yiyon.assets", "AssetsReturn", "资产归还"));
        tables.add(new TableInfo("assets_return_detail", "com.yiyon.assets", "AssetsReturnDetail", "资产归还所含资产"));

        // Only this pass queries columns; since model is shared, the later passes still carry the
        // fieldList of the last table processed here.
        genCode("/codetpl/entity.ftl", "entity", model, tables, true);//entity
        genCode("/codetpl/dao.ftl", "dao", model, tables, false);//dao
        genCode("/codetpl/service.ftl", "service", model, tables, false);//service
        genCode("/codetpl/controller.ftl", "web", model, tables, false);//controller
    }

    public static void genCode(String tplPath, String lay, Map<String, Object> model, List<TableInfo> tables, boolean field) {
        // The classpath root path is URL-encoded (spaces or Chinese characters appear as %xx), so
        // it is decoded before use; if decoding fails, the raw path is kept.
        String rootpath = CodeGenUtils.class.getResource("/").getPath();
        try {
            rootpath = URLDecoder.decode(rootpath, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        File tpl = new File(rootpath + tplPath);
        // The template text is read once and rendered again for every table.
        String tplStr = IoUtils.readTxtFile(tpl);
        for (TableInfo table : tables) {
            String[] packages = table.getPackageName().split("\\.");
            model.put("package", table.getPackageName());
            // The module is the last package segment, for example "com.yiyon.assets" gives
            // "assets".
            model.put("module", packages[packages.length - 1]);//模块
            model.put("table", table.getTable());//表名
            model.put("className", table.getClassName());//类名
            model.put("classDesc", table.getMemo());//表描述
            if (field) {
                model.put("fieldList", getColumnsInfo(table.getTable()));//字段
            }

            String txt = renderString(tplStr, model);
            //把字符串写入文件
            createCodeFile(table.getPackageName() + "." + lay, table.getClassName() + TYPEMAP.get(lay) + ".java", txt);
        }
    }

    // 生成文件(java类文件)
    public static void createCodeFile(String packages, String name, String txt) {
        // Package dots become path separators under codePath, and mkdirs creates every missing
        // parent folder.
        File target = new File(codePath);
        File dir = new File(target, packages.replace(".", File.separator));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        IoUtils.writeTxtFile(file, txt);
        System.out.println(file.getAbsolutePath());
    }

    // 模板引擎生成字符串
    private static String renderString(String templateString, Map<String, ?> model) {
        try {
            StringWriter result = new StringWriter();
            // Each call parses the template again with a new default Configuration; on any error,
            // the stack trace is printed and null is returned.
            Template t = new Template("name", new StringReader(templateString), new Configuration());
            t.process(model, result);
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Connection getConnection() {
        // The user and password travel as URL query parameters, together with UTF-8 settings for
        // the MySQL driver.
        String url = "jdbc:mysql://" + server + "/" + DbName + "?user=" + user + "&password=" + pass + "&useUnicode=true&characterEncoding=utf-8";
        Connection conn = null;
        try {
            // Loads the MySQL driver class by name; on any failure, the trace is printed and null
            // is returned as the connection.
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            conn = DriverManager.getConnection(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conn;
    }

    private static List<ColumnInfo> getColumnsInfo(String table) {
        List<ColumnInfo> fieldList = new ArrayList<>();
        // Reads every column of the given table in schema DbName, passing both names as bound
        // parameters.
        List<Record> records = Db.find(getConnection(),
            "SELECT TABLE_NAME,COLUMN_NAME, COLUMN_COMMENT,DATA_TYPE FROM `information_schema`.`COLUMNS` where TABLE_SCHEMA=? AND TABLE_NAME=?",
            new Object[] {DbName, table});
        for (Record record : records) {
            String name = record.getString("COLUMN_NAME");
            // These five column names are left out of fieldList.
            if ("id".equals(name) || "create_by".equals(name) || "create_date".equals(name) || "update_by".equals(name) || "update_date"
                .equals(name)) {
                continue;
            }
            String type = record.getString("DATA_TYPE");
            String javaType = TYPEMAP.get(type);
            // Data types missing from TYPEMAP fall back to String, for example "enum".
            javaType = javaType == null ? "String" : javaType;
            String javaName = SqlHelper.toJavaName(name, null);
            String memo = record.getString("COLUMN_COMMENT");
            String where = "";
            // Only Date and BigDecimal fields carry the where attribute text into the template;
            // other fields get an empty string.
            if ("Date".equals(javaType) || "BigDecimal".equals(javaType)) {
                where = "where = \"[]\"";
            }
            fieldList.add(new ColumnInfo(name, type, javaType, javaName, memo, where));
        }
        return fieldList;
    }

    /**
     * Keys are matched exactly, so DATA_TYPE values must arrive in the lowercase forms listed
     * here; for example, "bigint" maps to BigInteger and "bit" maps to Byte.
     */
    public static final Map<String, String> TYPEMAP = new HashMap<String, String>() {
        {
            put("varchar", "String");
            put("longtext", "String");
            put("mediumtext", "String");
            put("char", "String");
            put("text", "String");
            put("int", "Integer");
            put("bigint", "BigInteger");
            put("bool", "Boolean");
            put("float", "Float");
            put("double", "Double");
            put("decimal", "BigDecimal");
            put("datetime", "Date");
            put("date", "Date");
            put("time", "Date");
            put("timestamp", "Date");
            put("tinyblob", "byte[]");
            put("longblob", "byte[]");
            put("blob", "byte[]");
            put("smallint", "Integer");
            put("tinyint", "Integer");
            put("bit", "Byte");

            // Layer names, not SQL types: genCode appends these suffixes to the class name when
            // naming the output file.
            put("service", "Service");
            put("dao", "Dao");
            put("entity", "");
            put("web", "Controller");
        }
    };

}
