-- logging 数据源的表（jeee.logging-datasource.*，未配置时为主库），启动时由 LoggingSchemaConfig 执行

-- logback DBAppender 的表（logback-classic-db 的 mysql.sql）
CREATE TABLE IF NOT EXISTS logging_event (
  timestmp          BIGINT NOT NULL,
  formatted_message TEXT NOT NULL,
  logger_name       VARCHAR(254) NOT NULL,
  level_string      VARCHAR(254) NOT NULL,
  thread_name       VARCHAR(254),
  reference_flag    SMALLINT,
  arg0              VARCHAR(254),
  arg1              VARCHAR(254),
  arg2              VARCHAR(254),
  arg3              VARCHAR(254),
  caller_filename   VARCHAR(254) NOT NULL,
  caller_class      VARCHAR(254) NOT NULL,
  caller_method     VARCHAR(254) NOT NULL,
  caller_line       CHAR(4) NOT NULL,
  event_id          BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS logging_event_property (
  event_id     BIGINT NOT NULL,
  mapped_key   VARCHAR(254) NOT NULL,
  mapped_value TEXT,
  PRIMARY KEY (event_id, mapped_key),
  FOREIGN KEY (event_id) REFERENCES logging_event (event_id)
);

CREATE TABLE IF NOT EXISTS logging_event_exception (
  event_id   BIGINT NOT NULL,
  i          SMALLINT NOT NULL,
  trace_line VARCHAR(254) NOT NULL,
  PRIMARY KEY (event_id, i),
  FOREIGN KEY (event_id) REFERENCES logging_event (event_id)
);

-- 操作审计日志
CREATE TABLE IF NOT EXISTS `logging_audit` (
  `id` varchar(32) NOT NULL,
  `username` varchar(255) DEFAULT NULL,
  `realname` varchar(255) DEFAULT NULL,
  `depart_id` varchar(255) DEFAULT NULL,
  `type` varchar(255) DEFAULT NULL,
  `ip` varchar(255) DEFAULT NULL,
  `uri` varchar(255) DEFAULT NULL,
  `date` datetime DEFAULT NULL,
  `module` varchar(255) DEFAULT NULL,
  `menu` varchar(255) DEFAULT NULL,
  `desc` varchar(2000) DEFAULT NULL,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);
