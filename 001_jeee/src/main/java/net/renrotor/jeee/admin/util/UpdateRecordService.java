/*
 * Keeps a change log of entries tied to a bill id, and turns stored entries back into readable
 * text. Both insertUpdateRecord overloads diff old and new objects by reflection over declared
 * fields. They build type 2 entries for changed fields that carry a non-read-only
 * ApiModelProperty. For detail lists they also build type 3 entries for removed rows and type 1
 * entries for rows without an id, then save each entry with autoSave. transportList reads a bill's
 * entries in create_date order and fills updateString per type, while save(billId, list) deletes
 * stored entries missing from the given list and batch-saves the rest.
 */
package net.renrotor.jeee.admin.util;

import com.google.common.collect.Lists;

import io.swagger.annotations.ApiModelProperty;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.renrotor.jeee.admin.dao.UpdateRecordDao;
import net.renrotor.jeee.admin.entity.UpdateRecord;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.Reflections;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 修改记录Service
 *
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class UpdateRecordService extends BaseJeeeService<UpdateRecordDao, UpdateRecord> {

    public static final String RECORD_UPDATE_STR = ",1,2,3,4,-1,9,";

    /**
     * 获取明细修改记录
     *
     * @param billId
     * @return
     */
    public List<UpdateRecord> getByBillId(String billId) {
        // The constructor sets the bill id as the filter, and ascending create_date returns
        // entries in the order they were written.
        UpdateRecord detail = new UpdateRecord(billId);
        detail.order("create_date", "ASC");
        return findList(detail);
    }

    /**
     * 保存明细修改记录
     *
     * @param billId
     */
    @Transactional(readOnly = false)
    public void save(String billId, List<UpdateRecord> detailList) {
        // A null list leaves stored entries untouched, while an empty list deletes every stored
        // entry of the bill, because no id will match.
        if (detailList == null) {
            return;
        }
        List<String> detailIdsNew = new ArrayList<>();
        // Loaded before any change, so the delete pass below compares against the stored state.
        List<UpdateRecord> detailsOld = getByBillId(billId);

        // Each incoming entry is bound to this bill, and its id is collected even when null.
        for (UpdateRecord detail : detailList) {
            detail.setBillId(billId);
            detailIdsNew.add(detail.getId());
        }

        // Stored entries whose id is absent from the new list are deleted; for example, stored
        // A,B,C with incoming A,C deletes B.
        for (UpdateRecord detail : detailsOld) {
            if (!detailIdsNew.contains(detail.getId())) {
                autoDeleteById(detail);
            }
        }
        // Runs after the deletes, inside the transaction declared on the class.
        super.batchSave(detailList);
    }

    /**
     * 获取单条数据
     *
     * @param id
     * @return
     */
    @Override
    public UpdateRecord get(String id) {
        UpdateRecord entity = new UpdateRecord();
        entity.setId(id);
        // Only the id is set on the probe, so autoGet looks the entry up by id alone.
        return dao.autoGet(entity);
    }

    /**
     * 获取单条数据
     *
     * @param entity
     * @return
     */
    @Override
    public UpdateRecord get(UpdateRecord entity) {
        return dao.autoGet(entity);
    }

    /**
     * 查询分页数据
     *
     * @param page   分页对象
     * @param entity
     * @return
     */
    @Override
    @Deprecated
    public Page<UpdateRecord> findPage(Page<UpdateRecord> page, UpdateRecord entity) {
        return null;
    }

    /**
     * 查询列表数据
     *
     * @param entity
     * @return
     */
    @Override
    public List<UpdateRecord> findList(UpdateRecord entity) {
        // Whatever ordering the entity carries, such as the create_date order from getByBillId, is
        // passed into autoQuery.
        return dao.autoQuery(entity);
    }

    /**
     * 查询修改记录并生成修改描述
     *
     * @param billId
     * @return
     */
    public List<UpdateRecord> transportList(String billId) {
        List<UpdateRecord> updateRecordList = dao.autoQuery(new UpdateRecord(billId).order("create_date", "ASC"));
        for (UpdateRecord record : updateRecordList) {
            // The type must not be null, because comparing the Integer with an int literal unboxes
            // it; types other than 1, 2 and 3 leave updateString unset.
            Integer type = record.getType();
            if (type == 1) {
                record.setUpdateString("增加了明细:" + record.getName());
            } else if (type == 2) {
                String dict = record.getDict();
                String valueBefore = record.getValueUpdateBefore();
                String valueAfter = record.getValueUpdateAfter();
                // When a dictionary type is stored, the before and after codes are shown as their
                // dictionary names through DictUtils.
                if (StringUtils.isNotEmpty(dict)) {
                    valueBefore = DictUtils.getName(dict, valueBefore, "");
                    valueAfter = DictUtils.getName(dict, valueAfter, "");
                }
                // Example: name 螺栓, field 数量, before 1, after 2 gives 螺栓的[数量]字段由【1】修改为【2】; an
                // empty name drops the 的 prefix.
                record.setUpdateString((StringUtils.isEmpty(record.getName()) ? "" : record.getName() + "的") + "[" + record.getField() + "]字段由【" + valueBefore + "】修改为【" + valueAfter + "】");
            } else if (type == 3) {
                record.setUpdateString("删除了明细:" + record.getName());
            }
        }
        return updateRecordList;
    }

    /**
     * 插入实体
     *
     * @param entity
     */
    @Override
    public void save(UpdateRecord entity) {
        autoSave(entity);
    }

    /**
     * 删除接口，不做任何处理
     *
     * @param ids 实体ID
     */
    @Deprecated
    public void delete(String[] ids) {
    }

    /**
     * null -> 空字符串
     *
     * @param obj
     * @return
     */
    private Object nullToEmpty(Object obj) {
        // After stringifying, null and "" become the same text, so the comparisons below treat
        // null versus "" as unchanged.
        return obj == null ? "" : obj;
    }

    /**
     * 处理修改记录录入 oldEntity为主单时调用此方法
     *
     * @param oldEntity
     * @param newEntity
     * @param billId
     */
    public void insertUpdateRecord(Object oldEntity, Object newEntity, String billId) {
        // Without a bill id nothing is recorded.
        if (StringUtils.isEmpty(billId)) {
            return;
        }
        List<UpdateRecord> updateRecordList;
        // In this overload a List argument produces no entries; only the four-argument overload
        // diffs detail lists.
        if (oldEntity instanceof List) {
            updateRecordList = Lists.newArrayList();
        } else {
            updateRecordList = insertUpdateRecordForObj(oldEntity, newEntity, billId);
        }
        if (CollectionUtils.isNotEmpty(updateRecordList)) {
            for (UpdateRecord entity : updateRecordList) {
                autoSave(entity);
            }
        }
    }

    /**
     * 处理修改记录录入 oldEntity为明细时调用此方法
     *
     * @param oldEntity 修改之前的数据
     * @param newEntity 修改之后的数据
     * @param billId    关联表id
     * @param recordSign 日志正文识别字段（取该字段ApiModelProperty的annotation)
     */
    public void insertUpdateRecord(Object oldEntity, Object newEntity, String billId, String recordSign) {
        if (StringUtils.isEmpty(billId)) {
            return;
        }
        List<UpdateRecord> updateRecordList;
        // A List old value needs newEntity to be a List too, or the cast throws
        // ClassCastException.
        if (oldEntity instanceof List) {
            // This can return null when the old list is null or empty, which the isNotEmpty check
            // below absorbs.
            updateRecordList = insertUpdateRecordForList((List<?>) oldEntity, (List<?>) newEntity, billId, recordSign);
        } else {
            updateRecordList = insertUpdateRecordForObj(oldEntity, newEntity, billId);
        }
        if (CollectionUtils.isNotEmpty(updateRecordList)) {
            for (UpdateRecord entity : updateRecordList) {
                autoSave(entity);
            }
        }
    }

    /**
     * 插入修改 只记录带ApiModelProperty注解且非只读的字段
     *
     * @param oldEntity
     * @param newEntity
     * @param billId
     * @return
     */
    private List<UpdateRecord> insertUpdateRecordForObj(Object oldEntity, Object newEntity, String billId) {
        List<UpdateRecord> updateRecordList = new ArrayList<>(8);
        // Only fields declared on oldEntity's own class are walked, not inherited ones; newEntity
        // is read by the same field names through Reflections.
        Field[] declaredFields = oldEntity.getClass().getDeclaredFields();
        for (Field field : declaredFields) {
            field.setAccessible(true);
            try {
                // List-typed fields are skipped by their generic type name, so nested detail lists
                // are not diffed here.
                if (field.getGenericType().toString().startsWith("java.util.List")) {
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Object oldValue = Reflections.getFieldValue(oldEntity, field.getName());
            Object newValue = Reflections.getFieldValue(newEntity, field.getName());
            // Both values null means no change, and the field is skipped before any annotation
            // check.
            if (oldValue == null && newValue == null) {
                // 均为空的情况不进行录入
                continue;
            }
            String oldValueStr = nullToEmpty(oldValue).toString();
            String newValueStr = nullToEmpty(newValue).toString();

            // 规则：数字类型不比较字符串，以数值大小比较，值一样时候不算修改
            if (!oldValueStr.equals(newValueStr)) {
                // Only an old BigDecimal gets a numeric comparison: 1.0 versus 1.00 differ as
                // strings but compareTo returns 0, so the field is skipped; if either side is
                // empty it counts as changed.
                if (oldValue instanceof BigDecimal) {
                    if ("".equals(newValueStr) || "".equals(oldValueStr)) {
                        // 不能判断是0变空还是空变0时，只能当做不一样处理
                        // do nothing
                    } else {
                        if (new BigDecimal(oldValueStr).compareTo(new BigDecimal(newValueStr)) == 0) {
                            continue;
                        }
                    }
                }
            } else {
                continue;
            }
            // The annotation is checked only after a change is found; fields without
            // ApiModelProperty are never logged.
            ApiModelProperty myFieldAnnotation = field.getAnnotation(ApiModelProperty.class);
            if (null == myFieldAnnotation) {
                continue;
            }
            // Fields marked READ_ONLY are excluded even when their value changed.
            if (ApiModelProperty.AccessMode.READ_ONLY.equals(myFieldAnnotation.accessMode())) {
                continue;
            }
            UpdateRecord updateRecord = new UpdateRecord(billId);
            updateRecord.setType(2);
            // The annotation's value is the display name stored as the field.
            updateRecord.setField(myFieldAnnotation.value());
            // The annotation's example holds a dictionary type, so the before and after values are
            // stored already translated to names.
            if (StringUtils.isNotBlank(myFieldAnnotation.example())) {
                oldValueStr = DictUtils.getName(myFieldAnnotation.example(), oldValueStr, "");
                newValueStr = DictUtils.getName(myFieldAnnotation.example(), newValueStr, "");
            }
            updateRecord.setValueUpdateBefore(oldValueStr);
            updateRecord.setValueUpdateAfter(newValueStr);
            updateRecordList.add(updateRecord);
        }
        return updateRecordList;
    }

    /**
     * 修改详细 声明类时请配置ApiModelProperty的annotation：value为字段名称，example为字典类型
     *
     * @param detailOldList 明细修改前
     * @param detailNewList 明细修改后
     * @param billId        关联主单id
     * @param recordSign    日志正文识别字段（取该字段ApiModelProperty的annotation)
     * @return
     */
    private List<UpdateRecord> insertUpdateRecordForList(List<?> detailOldList, List<?> detailNewList, String billId, String recordSign) {
        // A null or empty old list returns null, so no entries are made at all, not even type 1
        // entries for new rows.
        if (CollectionUtils.isEmpty(detailOldList)) {
            return null;
        }
        List<UpdateRecord> updateRecordList = new ArrayList<>(8);
        // 修改和删除情况判断
        for (Object detailOld : detailOldList) {
            if (StringUtils.isEmpty(recordSign)) {
                String s = "";
            }
            // recordSign must name a field declared on the detail class, or getSignValueByField
            // raises a project exception; the row label is that field's dictionary name.
            String name = getSignValueByField(detailOld, recordSign);
            // Every old row needs a non-null id, since it is stringified directly.
            String idOld = Reflections.getFieldValue(detailOld, "id").toString();
            boolean isExist = false;
            // Rows are matched by id string across the whole new list, which costs old size times
            // new size.
            for (Object detailNew : detailNewList) {
                String idNew = nullToEmpty(Reflections.getFieldValue(detailNew, "id")).toString();
                if (idOld.equals(idNew)) {
                    isExist = true;
                    Field[] declaredFields = detailOld.getClass().getDeclaredFields();
                    for (Field field : declaredFields) {
                        Reflections.getFieldValue(detailOld, field.getName());
                        Reflections.getFieldValue(detailNew, field.getName());
                    }
                    // Same change rules as insertUpdateRecordForObj, except List fields are not
                    // skipped and each entry also carries the row label.
                    for (Field field : declaredFields) {
                        Object oldValue = Reflections.getFieldValue(detailOld, field.getName());
                        Object newValue = Reflections.getFieldValue(detailNew, field.getName());
                        if (oldValue == null && newValue == null) {
                            // 均为空的情况不进行录入
                            continue;
                        }
                        String oldValueStr = nullToEmpty(oldValue).toString();
                        String newValueStr = nullToEmpty(newValue).toString();

                        // 规则：数字类型不比较字符串，以数值大小比较，值一样时候不算修改
                        if (!oldValueStr.equals(newValueStr)) {
                            if (oldValue instanceof BigDecimal) {
                                if ("".equals(newValueStr) || "".equals(oldValueStr)) {
                                    // 不能判断是0变空还是空变0时，只能当做不一样处理
                                    // do nothing
                                } else {
                                    if (new BigDecimal(oldValueStr).compareTo(new BigDecimal(newValueStr)) == 0) {
                                        continue;
                                    }
                                }
                            }
                        } else {
                            continue;
                        }
                        if (oldValueStr.equals(newValueStr)) {
                            continue;
                        }
                        ApiModelProperty myFieldAnnotation = field.getAnnotation(ApiModelProperty.class);
                        if (null == myFieldAnnotation) {
                            continue;
                        }
                        if (ApiModelProperty.AccessMode.READ_ONLY.equals(myFieldAnnotation.accessMode())) {
                            continue;
                        }
                        UpdateRecord updateRecord = new UpdateRecord(billId);
                        updateRecord.setType(2);
                        updateRecord.setName(name);
                        if (StringUtils.isNotBlank(myFieldAnnotation.example())) {
                            oldValueStr = DictUtils.getName(myFieldAnnotation.example(), oldValueStr, "");
                            newValueStr = DictUtils.getName(myFieldAnnotation.example(), newValueStr, "");
                        }

                        updateRecord.setField(myFieldAnnotation.value());
                        updateRecord.setValueUpdateBefore(oldValueStr);
                        updateRecord.setValueUpdateAfter(newValueStr);
                        updateRecordList.add(updateRecord);
                    }
                }
            }
            // No new row shares this id, so the old row is logged as removed (type 3).
            if (!isExist) {
                UpdateRecord updateRecord = new UpdateRecord(billId);
                updateRecord.setName(name);
                updateRecord.setType(3);
                updateRecordList.add(updateRecord);
            }
        }
        // 新增逻辑
        for (Object detailNew : detailNewList) {
            // Only rows with a null or empty id count as added (type 1); a row whose id is unknown
            // to the old list produces no entry.
            String idNew = nullToEmpty(Reflections.getFieldValue(detailNew, "id")).toString();
            if (StringUtils.isEmpty(idNew)) {
                UpdateRecord updateRecord = new UpdateRecord(billId);
                String name = getSignValueByField(detailNew, recordSign);
                updateRecord.setName(name);
                updateRecord.setType(1);
                updateRecordList.add(updateRecord);
            }
        }
        return updateRecordList;
    }

    /**
     * 根据obj的field获取文字信息
     *
     * @param obj
     * @param field
     * @return
     */
    private String getSignValueByField(Object obj, String field) {
        try {
            // getDeclaredField finds only fields declared on the object's own class, not inherited
            // ones.
            Field signField = obj.getClass().getDeclaredField(field);
            ApiModelProperty myFieldAnnotation = signField.getAnnotation(ApiModelProperty.class);
            // Without an annotation or a dictionary type in example, the label is empty.
            if (myFieldAnnotation == null || StringUtils.isEmpty(myFieldAnnotation.example())) {
                return "";
            }
            return DictUtils.getName(myFieldAnnotation.example(), nullToEmpty(Reflections.getFieldValue(obj, field)).toString());
        } catch (NoSuchFieldException | SecurityException e) {
            e.printStackTrace();
            // A missing field becomes a project exception; the empty return below is reached only
            // if throwProjectException returns normally.
            ExceptionUtils.throwProjectException("保存修改记录时未找到字段：" + field);
        }
        return "";
    }
}
