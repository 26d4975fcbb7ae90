/*
 * Entity for sys_update_record. Each row records one field change on a bill: the bill id, the
 * field and its name, the values before and after, an Integer change type and an optional
 * dictionary name. updateString has no @JeeeCol mark, so it is not a column and only carries
 * display text set through its setter.
 */
package net.renrotor.jeee.admin.entity;

import io.swagger.annotations.ApiModel;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>修改记录实体</p>
 *
 */
@JeeeTable("sys_update_record")
@ApiModel(value = "updateRecord",description = "修改记录实体")
public class UpdateRecord extends BaseJeeeEntity<UpdateRecord> {
    private static final long serialVersionUID = 1L;

    //ID
    @JeeeCol private String id;
    //单据ID
    @JeeeCol private String billId;
    //名称
    @JeeeCol private String name;
    //字段
    @JeeeCol private String field;
    //类型 0-修改   1-新增
    @JeeeCol private Integer type;
    //修改前的值
    @JeeeCol private String valueUpdateBefore;
    //修改后的值
    @JeeeCol private String valueUpdateAfter;
    //数据值所在的字典名称（如果字段为CODE所对应的字典字段）
    @JeeeCol private String dict;

    // 修改记录分等级显示 (非数据库字段)
    private String updateString;

    public UpdateRecord() {
    }

    /**
     * Sets only billId; every other field, type included, stays null.
     */
    public UpdateRecord(String billId) {
        this.billId = billId;
    }

    @Override
    public String getId() {
        return id;
    }
    public String getBillId(){return billId;}
    public String getUpdateString() {
        return updateString;
    }
    public void setUpdateString(String updateString) {
        this.updateString = updateString;
    }

    public String getName(){return name;}
    public String getField(){return field;}
    public String getValueUpdateBefore(){return valueUpdateBefore;}
    public String getValueUpdateAfter(){return valueUpdateAfter;}
    @Override
    public void setId(String id) {
        this.id = id;
    }
    public void setBillId(String billId){this.billId = billId;}
    public void setName(String name){this.name = name;}
    public void setField(String field){this.field = field;}
    public void setValueUpdateBefore(String valueUpdateBefore){this.valueUpdateBefore = valueUpdateBefore;}
    public void setValueUpdateAfter(String valueUpdateAfter){this.valueUpdateAfter = valueUpdateAfter;}


    public String getDict() {
        return dict;
    }

    public void setDict(String dict) {
        this.dict = dict;
    }

    /**
     * Returns an Integer, so an unset type is null rather than 0, and unboxing it to int throws
     * NullPointerException.
     */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
