/*
 * Holds one column's details for code generation: the database name and type, the Java type and
 * field name it maps to, a note and a where value, all set once in the constructor. Name and type
 * have no getters.
 */
package net.renrotor.jeee.code.entity;

/**
 * 代码生成：字段信息
 */
public class ColumnInfo {
    private String name;
    private String type;
    private String javaType;
    private String javaName;
    private String memo;
    private String where;

    public ColumnInfo(String name, String type, String javaType, String javaName, String memo, String where) {
        this.name = name;
        this.type = type;
        this.javaType = javaType;
        this.javaName = javaName;
        this.memo = memo;
        this.where = where;
    }

    public String getJavaType() {
        return javaType;
    }

    public String getJavaName() {
        return javaName;
    }

    public String getMemo() {
        return memo;
    }

    public String getWhere() {
        return where;
    }
}
