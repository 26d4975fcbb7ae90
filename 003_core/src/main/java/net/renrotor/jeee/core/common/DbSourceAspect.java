/*
 * Around advice that routes methods annotated with DbSource to the named data source for the
 * length of the call.
 */
package net.renrotor.jeee.core.common;

import net.renrotor.jeee.core.annotation.DbSource;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

/**
 * 处理 @DbSource：方法执行期间切换到注解指定的数据源
 */
@Aspect
@Component
public class DbSourceAspect {

    @Around("@annotation(dbSource)")
    public Object around(ProceedingJoinPoint point, DbSource dbSource) throws Throwable {
        DynamicDataSource.setDb(dbSource.value());
        try {
            return point.proceed();
        } finally {
            // Clearing in finally keeps a pooled thread from carrying the key into later work,
            // even when the method throws.
            DynamicDataSource.clearDb();
        }
    }
}
