/*
 * Reflection-based helpers for entity beans, plus builders for quoted SQL lists. The money update
 * gets the service bean by its class and reads the entity type from the service's generic
 * superclass. It loads the entity by id through the superclass's autoGet, raises one BigDecimal
 * field, lowers another and applies extra setter assignments from a comma-separated string. It
 * then persists the entity through autoSave. As a Spring service with rollback on any Exception,
 * its instance methods run in a transaction when called through the Spring proxy.
 */
package net.renrotor.jeee.admin.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.core.common.BaseJeeeEntity;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.Reflections;
import net.renrotor.jeee.core.util.SpringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class BusiCommonUtils {

    /**
     * <p>Description: 将bean中所有的BigDecimal字段置为null</p>
    */
    public void updateBigDecimal2Null(Object obj){
        // getDeclaredFields covers only fields declared on the runtime class itself, so BigDecimal
        // fields inherited from a superclass are left untouched.
        Field[] fields = obj.getClass().getDeclaredFields();
        String type = null;
        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            f.setAccessible(true);
            type = f.getGenericType().toString();
            try {
                // The string form of a plain Class type is "class " plus its name, so only fields
                // declared exactly as BigDecimal match.
                if (type.equals("class java.math.BigDecimal")) {
                    Reflections.setFieldValue(obj, f.getName(), null);
                }
            } catch (Exception e) {
                // A failure on one field is printed and the loop moves on to the next field.
                e.printStackTrace();
            }
        }

    }

    /**
     * 加减金钱
     *
     * @param clazzService 服务类
     * @param id 对象ID
     * @param increaseProp 需要加的金钱字段
     * @param reduceProp 需要减的金钱字段
     * @param money 金钱
     * @param message 余额不足提示语
     */
    @Transactional(readOnly = false)
    public void updateMoney(Class clazzService, String id, String increaseProp, String reduceProp, BigDecimal money, String message){
        // Delegates with no extra field assignments.
        updateMoney(clazzService, id, increaseProp, reduceProp, money, message, null);
    }

    /**
     *
     * @param clazzService java.lang.Class<T extends net.renrotor.jeee.core.common.BaseJeeeService>
     * @param id
     * @param increaseProp
     * @param reduceProp
     * @param money
     * @param message
     * @param otherUpdateFieldAndValue "incomedMoney=10","incomedMoney=10,allIncomedMoney=1"
     */
    @Transactional(readOnly = false)
    public void updateMoney(Class clazzService, String id, String increaseProp, String reduceProp, BigDecimal money, String message, String otherUpdateFieldAndValue) {
        // Holds the name of the reflective method being looked up, so the NoSuchMethodException
        // handler can say which one was missing.
        String method = "";
        try{
            //入力判断
            if(StringUtils.isEmpty(id) || clazzService == null || money == null || money.compareTo(BigDecimal.ZERO) == 0 ){
                return;
            }
            Object serviceBean = SpringUtils.getBean(clazzService);
            //ParameterizedType继承可以获取这个类引用的参数，例如List与List<String> list可以分别得到List与String类（根据类型参数从0开始顺序区分）
            method = "autoGet";
            // The entity class is the second actual type argument of the service's generic
            // superclass, e.g. a service extending a base typed with a DAO and SomeEntity yields
            // SomeEntity.
            Class cls = (Class)((ParameterizedType) clazzService.getGenericSuperclass()).getActualTypeArguments()[1];
            // autoGet and autoSave are looked up on the service's direct superclass with a
            // BaseJeeeEntity parameter and invoked on the Spring bean.
            Method getEntityMethod = clazzService.getSuperclass().getMethod(method, BaseJeeeEntity.class);
            Object bean = null;
            try {
                // A fresh entity carrying only the id is the lookup key for autoGet.
                bean = cls.newInstance();
                Reflections.setFieldValue(bean, "id", id);
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            bean = getEntityMethod.invoke(serviceBean, bean);
            method = "getId";
            // A null result or a blank id on the loaded entity raises a project exception, so
            // nothing below runs for an unknown id.
            if(bean == null || StringUtils.isEmpty(bean.getClass().getMethod(method).invoke(bean).toString().trim())){
                //为null时说明没有这个对象
                ExceptionUtils.throwProjectException("\u5355\u636e\u4e0d\u5b58\u5728");
            }

            Class beanClass = bean.getClass();
            //增字段非空时
            if(!StringUtils.isEmpty(increaseProp)){
                // The getter name is built JavaBean-style, e.g. "balance" becomes "getBalance".
                method = "get" + increaseProp.substring(0, 1).toUpperCase() + increaseProp.substring(1);
                Method getIncreasePropMethod = beanClass.getMethod(method);
                Object increasePropValue = getIncreasePropMethod.invoke(bean);
                // A null current value counts as zero, e.g. null plus 10 stores 10.
                BigDecimal addB = (increasePropValue == null) ? BigDecimal.ZERO : (BigDecimal)increasePropValue;
                addB = addB.add(money);

                method = "set" + increaseProp.substring(0, 1).toUpperCase() + increaseProp.substring(1);
                Method setPriceMethod = beanClass.getMethod(method, BigDecimal.class);
                setPriceMethod.invoke(bean, addB);
            }
            //减字段非空时
            if(!StringUtils.isEmpty(reduceProp)){
                method = "get" + reduceProp.substring(0, 1).toUpperCase() + reduceProp.substring(1);
                Method getReducePropMethod = beanClass.getMethod(method);
                Object reducePropValue = getReducePropMethod.invoke(bean);
                BigDecimal subB = (reducePropValue == null) ? BigDecimal.ZERO : (BigDecimal)reducePropValue;
                subB = subB.subtract(money);

                // A result below zero, e.g. 5 minus 10 giving -5, throws with the caller's message
                // or a fixed default before this setter runs and before autoSave, so nothing is
                // saved.
                if(subB.compareTo(BigDecimal.ZERO) < 0){
                    //抛出异常
                    ExceptionUtils.throwProjectException(StringUtils.isEmpty(message) ? "\u91d1\u989d\u4e0d\u8db3" : message);
                }

                method = "set" + reduceProp.substring(0, 1).toUpperCase() + reduceProp.substring(1);
                Method setPriceMethod = beanClass.getMethod(method, BigDecimal.class);
                setPriceMethod.invoke(bean, subB);
            }
            //其余增改字段
            if(!StringUtils.isEmpty(otherUpdateFieldAndValue)){
                // E.g. "incomedMoney=10,allIncomedMoney=1" yields two assignments, and pieces
                // without "=" are skipped.
                String[] split = otherUpdateFieldAndValue.split(",");
                for(String fieldAndValue : split){
                    if(fieldAndValue.contains("=")){
                        // Only the text before the first "=" and the text after it (up to any
                        // second "=") are used, and the value needs at least one character.
                        String[] fieldAndValues = fieldAndValue.split("=");
                        String field = fieldAndValues[0];
                        Object value = fieldAndValues[1];
                        method = "set" + field.substring(0, 1).toUpperCase() + field.substring(1);
                        //按名称查找单参数setter，参数类型由下方转换处理
                        Method setMethod = null;
                        // Matches the first public single-argument method with that name, because
                        // the parameter type is not known before the setter is found.
                        for(Method candidate : beanClass.getMethods()){
                            if(candidate.getName().equals(method) && candidate.getParameterTypes().length == 1){
                                setMethod = candidate;
                                break;
                            }
                        }
                        if(setMethod == null){
                            throw new NoSuchMethodException(method);
                        }
                        // The raw text is converted to String, Integer or BigDecimal to match the
                        // setter's parameter, and any other parameter type receives the text
                        // unchanged.
                        Class setFieldClass = setMethod.getParameterTypes()[0];
                        if(setFieldClass.equals(String.class)){
                            value = value.toString();
                        }else if(setFieldClass.equals(Integer.class)){
                            // Text such as "1.5" throws NumberFormatException here.
                            value = Integer.parseInt(value.toString());
                        }else if(setFieldClass.equals(BigDecimal.class)){
                            value = new BigDecimal(value.toString());
                        }
                        setMethod.invoke(bean, value);
                    }
                }
            }

            // The entity is saved once, after all adjustments.
            method = "autoSave";
            Method saveEntityMethod = clazzService.getSuperclass().getMethod(method, BaseJeeeEntity.class);
            saveEntityMethod.invoke(serviceBean, bean);
        }catch (NoSuchMethodException e) {
            // A missing getter, setter, autoGet or autoSave becomes a project exception naming
            // that method.
            ExceptionUtils.throwProjectException("\u6ca1\u6709" + method + "\u65b9\u6cd5");
        }catch (IllegalAccessException e) {
            // Access, argument and invocation failures, including exceptions thrown inside the
            // invoked service or entity methods (which arrive wrapped in
            // InvocationTargetException), are printed and not rethrown.
            e.printStackTrace();
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    /**
     * @dsc 获取map中keys，并转成List返回，没有key的，返回一个空的List
     * @param id2stateMap
     * @return
     */
    public List<String> getMapKeys2List(Map<String, String> id2stateMap) {
        // Keys come in the map's iteration order, and an empty map gives an empty list.
        List<String> ids = new ArrayList<String>(id2stateMap.size());
        Iterator<Map.Entry<String, String>> it = id2stateMap.entrySet().iterator();
        while(it.hasNext()){
            ids.add(it.next().getKey());
        }
        return ids;
    }

    /**
     * @dsc 将字符串“,”拆分，并转化为数据库varchar类型的分割字符串“'1','2','3'”
     * @param ids 需要拆分的字符串
     * @return String 数据库varchar类型的分割字符串
     */
    public static String transStr2DbVarc(String ids) {
        if(StringUtils.isEmpty(ids)){
            // Blank input yields the placeholder literal '-' rather than an empty string.
            return "'-'";
        }
        StringBuffer sb = new StringBuffer();
        String[] split = ids.split(",");
        for(String id : split){
            // Each piece is wrapped in single quotes with embedded quotes doubled, e.g. "1,o'k"
            // becomes ",'1','o''k'", and substring(1) drops the leading comma.
            sb.append(",'" + id.replace("'", "''") + "'");
        }
        return sb.toString().substring(1);
    }

    /**
     * @dsc 将字符串“List<String>”，并转化为数据库varchar类型的分割字符串“'1','2','3'”
     * @param idList 需要拆分的字符串
     * @return String 数据库varchar类型的分割字符串
     */
    public static String transList2DbVarc(List<String> idList) {
        if(CollectionUtils.isEmpty(idList)){
            // A null or empty list yields a pair of empty quotes.
            return "''";
        }
        StringBuffer sb = new StringBuffer();
        for(String id : idList){
            // A null element is written through string concatenation, so it appears as 'null'.
            sb.append(",'" + (id == null ? null : id.replace("'", "''")) + "'");
        }
        return sb.toString().substring(1);
    }
}
