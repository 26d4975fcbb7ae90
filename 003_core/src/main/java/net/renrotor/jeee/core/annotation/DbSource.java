/*
 * Marks a method with a data source name string, kept at runtime so that reflection can read it.
 */
package net.renrotor.jeee.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据源注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface DbSource {

    String value();

}
