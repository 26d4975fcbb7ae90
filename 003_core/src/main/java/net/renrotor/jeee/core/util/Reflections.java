/*
 * Reflection helpers that read and write fields and call getters and setters by name, searching
 * from the object's runtime class up through its superclasses. Record objects are read by column
 * name instead of through a getter. annotationToMap turns an annotation's elements into a map from
 * name to value.
 */
package net.renrotor.jeee.core.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import net.renrotor.jeee.core.common.SqlHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 反射工具类
 */
public class Reflections {

    /**
     * 读取对象属性值（含父类的私有属性，子类的同名属性优先）
     */
    public static Object getFieldValue(Object obj, String fieldName) {
        try {
            return getField(obj, fieldName).get(obj);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * 设置对象属性值（含父类的私有属性及final属性）
     */
    public static void setFieldValue(Object obj, String fieldName, Object value) {
        try {
            getField(obj, fieldName).set(obj, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private static Field getField(Object obj, String fieldName) {
        // The first class that declares the name wins, so a subclass field hides a superclass
        // field of the same name; the search ends after Object.
        for (Class<?> cls = obj.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // 继续查找父类
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new IllegalArgumentException("在[" + obj.getClass() + "]中找不到属性[" + fieldName + "]");
    }

    /**
     * 调用Getter方法；Record（查询结果行）按列名取值，属性名转为下划线列名
     */
    public static Object invokeGetter(Object obj, String property) {
        if (obj instanceof Record) {
            return ((Record) obj).getObj(SqlHelper.toDbName(property));
        }
        // Only getX is tried: property name looks for getName, so a boolean getter named isName is
        // not found.
        return invoke(obj, "get" + StringUtils.capitalize(property), 0, null);
    }

    /**
     * 调用Setter方法
     */
    public static void invokeSetter(Object obj, String property, Object value) {
        invoke(obj, "set" + StringUtils.capitalize(property), 1, value);
    }

    private static Object invoke(Object obj, String methodName, int paramCount, Object value) {
        for (Class<?> cls = obj.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                // Matches by name and parameter count only. Among overloads with the same count in
                // one class, the first one getDeclaredMethods returns is used, and that order is
                // unspecified.
                if (method.getName().equals(methodName) && method.getParameterCount() == paramCount) {
                    try {
                        method.setAccessible(true);
                        return paramCount == 0 ? method.invoke(obj) : method.invoke(obj, value);
                    } catch (Exception e) {
                        // Exceptions thrown inside the called method arrive wrapped in
                        // InvocationTargetException and are wrapped again here.
                        throw new RuntimeException(e.getMessage(), e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("在[" + obj.getClass() + "]中找不到方法[" + methodName + "]");
    }

    /**
     * 注解的属性（含默认值）转为Map
     */
    public static Map<String, Object> annotationToMap(Annotation annotation) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Method method : annotation.annotationType().getDeclaredMethods()) {
            try {
                // Invoking an element returns its explicit value or, when none was given, its
                // default.
                map.put(method.getName(), method.invoke(annotation));
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        return map;
    }
}
