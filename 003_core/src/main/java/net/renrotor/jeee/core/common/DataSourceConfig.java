/*
 * Builds the primary DataSource as a routing source. Its default target comes from
 * spring.datasource, and its single named target, logging, is either a separate pool or the same
 * main object. MyBatis mapper interfaces in the listed packages are scanned so they use this
 * primary source.
 */
package net.renrotor.jeee.core.common;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;

/**
 * 数据源配置：默认数据源取 spring.datasource.*，日志数据源 logging 取 jeee.logging-datasource.*（未配置时同默认数据源）
 */
@Configuration
@MapperScan({"net.renrotor.jeee.admin.dao", "net.renrotor.jeee.workflow.dao", "net.renrotor.jeee.importer.dao"})
public class DataSourceConfig {

    @Bean(name = "dynamicDataSource")
    @Primary
    public DynamicDataSource dynamicDataSource(DataSourceProperties properties, Environment env) {
        DataSource main = properties.initializeDataSourceBuilder().build();
        // Without jeee.logging-datasource.url, logging points at the very same object, so routing
        // to it changes nothing.
        DataSource logging = main;
        String url = env.getProperty("jeee.logging-datasource.url");
        if (StringUtils.hasText(url)) {
            logging = DataSourceBuilder.create()
                    .url(url)
                    .username(env.getProperty("jeee.logging-datasource.username", properties.getUsername()))
                    .password(env.getProperty("jeee.logging-datasource.password", properties.getPassword()))
                    .build();
        }

        Map<Object, Object> targets = new HashMap<>();
        // Only the key logging is registered; a null key, as when nothing is set on the thread,
        // selects the default target.
        targets.put("logging", logging);
        DynamicDataSource dataSource = new DynamicDataSource();
        dataSource.setDefaultTargetDataSource(main);
        dataSource.setTargetDataSources(targets);
        return dataSource;
    }

    @Bean
    public JeeeBatisInterceptor jeeeBatisInterceptor() {
        return new JeeeBatisInterceptor();
    }
}
