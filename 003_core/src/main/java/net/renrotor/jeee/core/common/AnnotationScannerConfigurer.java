/*
 * Registers a lazily initialised Spring component in the bean definition registry post-processing
 * phase. Both callbacks have empty bodies, so the bean definition registry and the bean factory
 * pass through unchanged.
 */
package net.renrotor.jeee.core.common;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 配置注解扫描
 */
@Component
@Lazy(true)
public class AnnotationScannerConfigurer implements BeanDefinitionRegistryPostProcessor {

    /**
     * Runs before beans are instantiated; adds, removes or alters no definitions.
     */
    @Override
    public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry beanDefinitionRegistry) throws BeansException {

    }

    /**
     * Runs after definitions are loaded; touches no bean factory settings.
     */
    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {

    }
}
