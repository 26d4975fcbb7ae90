/*
 * Read-only holder for one generated table: the table name, the package and class the sources go
 * into, and a note, all set once in the constructor.
 */
package net.renrotor.jeee.code.entity;

/**
 * 代码生成：表信息
 */
public class TableInfo {
    private String table;
    private String packageName;
    private String className;
    private String memo;

    public TableInfo(String table, String packageName, String className, String memo) {
        this.table = table;
        this.packageName = packageName;
        this.className = className;
        this.memo = memo;
    }

    public String getTable() {
        return table;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public String getMemo() {
        return memo;
    }
}
