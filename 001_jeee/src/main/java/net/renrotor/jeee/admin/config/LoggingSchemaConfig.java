/*
 * Registers a startup script runner that creates the tables of the logging data source, taken out
 * of the routing data source by key.
 */
package net.renrotor.jeee.admin.config;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.sql.DataSource;

import net.renrotor.jeee.core.common.DynamicDataSource;

import org.springframework.boot.jdbc.init.DataSourceScriptDatabaseInitializer;
import org.springframework.boot.sql.init.DatabaseInitializationMode;
import org.springframework.boot.sql.init.DatabaseInitializationSettings;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * logging 数据源的表（logback DBAppender 的表、操作审计表）：启动时在 logging 数据源上建表
 */
@Configuration
public class LoggingSchemaConfig {

    @Bean
    public DataSourceScriptDatabaseInitializer loggingSchemaInitializer(DynamicDataSource dynamicDataSource) {
        // The key must match a target registered in DynamicDataSource; if no target is named
        // logging, the map lookup yields null.
        DataSource logging = dynamicDataSource.getResolvedDataSources().get("logging");
        DatabaseInitializationSettings settings = new DatabaseInitializationSettings();
        settings.setSchemaLocations(Collections.singletonList("classpath:db/logging/logging-schema.sql"));
        // ALWAYS runs the script on every start, not only for embedded databases, so it meets
        // tables that may already exist.
        settings.setMode(DatabaseInitializationMode.ALWAYS);
        settings.setEncoding(StandardCharsets.UTF_8);
        return new DataSourceScriptDatabaseInitializer(logging, settings);
    }
}
