/*
 * Keeps the Spring application context in a static field so that code outside the container can
 * look up beans by name or type, or start a shutdown. Spring hands the context in through
 * setApplicationContext, and every static method reads that one shared field.
 */
package net.renrotor.jeee.core.util;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;

/**
 * Spring上下文工具：作为 BeanFactoryPostProcessor 最先创建，普通Bean创建前就持有上下文
 */
@Component
public class SpringUtils implements ApplicationContextAware, BeanFactoryPostProcessor {

    private static ConfigurableApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = (ConfigurableApplicationContext) applicationContext;
    }

    /**
     * Leaves the bean factory unchanged; the class takes only the early creation that comes with
     * being a factory post-processor.
     */
    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
    }

    public static ConfigurableApplicationContext getContext() {
        return context;
    }

    /**
     * 按名称获取Bean，没有上下文或没有该Bean时返回null
     */
    public static Object getBean(String name) {
        // containsBean is checked first, so an unknown name returns null instead of the exception
        // getBean would throw.
        if (context == null || name == null || !context.containsBean(name)) {
            return null;
        }
        return context.getBean(name);
    }

    public static <T> T getBean(Class<T> cls) {
        return context.getBean(cls);
    }

    /**
     * 关闭程序
     */
    public static void closeSpringBoot() {
        new ShutdownThread().start();
    }
}
