package net.renrotor.jeee.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * 表注解
 */
@Inherited // 允许子类继承父类中的注解
@Retention(RetentionPolicy.RUNTIME) // 保留到运行时
@Target(ElementType.TYPE) // 标注在类上
@Component
public @interface JeeeTable {

    /**
     * 表名
     */
    String value();

}
