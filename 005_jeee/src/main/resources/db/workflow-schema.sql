-- Workflow tables (005_jeee). Columns are the snake_case of the entities' @JeeeCol fields.

CREATE TABLE IF NOT EXISTS `workflow_process` (
  `id` varchar(32) NOT NULL,
  `name` varchar(255) DEFAULT NULL,
  `key` varchar(255) DEFAULT NULL,
  `type` varchar(255) DEFAULT NULL,
  `date` datetime DEFAULT NULL,
  `author` varchar(255) DEFAULT NULL,
  `description` varchar(2000) DEFAULT NULL,
  `version` int DEFAULT NULL,
  `deploy` tinyint(1) DEFAULT 0,
  `old` tinyint(1) DEFAULT 0,
  `content` text DEFAULT NULL,
  `review_vars` text DEFAULT NULL,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `workflow_contrast` (
  `id` varchar(32) NOT NULL,
  `bill_type` varchar(255) DEFAULT NULL,
  `process_key` varchar(255) DEFAULT NULL,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `workflow_task` (
  `id` varchar(32) NOT NULL,
  `process_ins_id` varchar(255) DEFAULT NULL,
  `process_key` varchar(255) DEFAULT NULL,
  `process_version` int DEFAULT NULL,
  `num` int DEFAULT NULL,
  `buss_id` varchar(255) DEFAULT NULL,
  `buss_table` varchar(255) DEFAULT NULL,
  `assignees` text DEFAULT NULL,
  `complete` varchar(255) DEFAULT NULL,
  `comment` varchar(2000) DEFAULT NULL,
  `complete_date` datetime DEFAULT NULL,
  `dur_time` bigint DEFAULT NULL,
  `pass` tinyint(1) DEFAULT NULL,
  `name` varchar(255) DEFAULT NULL,
  `key` varchar(255) DEFAULT NULL,
  `type` varchar(255) DEFAULT NULL,
  `users` varchar(255) DEFAULT NULL,
  `roles` varchar(255) DEFAULT NULL,
  `state` int DEFAULT NULL,
  `param1` text DEFAULT NULL,
  `is_back` varchar(255) DEFAULT NULL,
  `special_sign` varchar(255) DEFAULT NULL,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `workflow_vars` (
  `id` varchar(32) NOT NULL,
  `process_ins_id` varchar(255) DEFAULT NULL,
  `vars` text DEFAULT NULL,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);
