package net.renrotor.jeee.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段注解
 */
@Inherited // 允许子类继承父类中的注解
@Retention(RetentionPolicy.RUNTIME) // 保留到运行时
@Target(ElementType.FIELD) // 标注在字段上
public @interface JeeeCol {

    /**
     * 字符类型字段长度
     */
    int length() default 0;

    /**
     * 浮点类型字段小数位数
     */
    int scale() default 2;

    /**
     * 字段注释
     */
    String memo() default "";

    /**
     * 默认值
     */
    String defaultValue() default "NULL";

    /**
     * 是否为空
     */
    boolean nullable() default true;

    /**
     * 自定义字段定义类型，自定义之后其它配置失效
     */
    String ddl() default "";

    /**
     * 条件类型
     * EQ,=;NE,!=;LT,<;LE,<=;GT,>;GE,>=;LIKE,like;IN,in;NOTIN,!in;
     */
    String where() default "EQ";

    /**
     * 更新时该字段值为null时是否更新为null
     */
    boolean updateNull() default false;
}
