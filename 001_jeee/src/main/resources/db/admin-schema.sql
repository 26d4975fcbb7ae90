-- Admin tables (001_jeee). Columns are the snake_case of the entities' @JeeeCol fields.

CREATE TABLE IF NOT EXISTS `sys_attachment` (
  `id` varchar(32) NOT NULL,
  `name` varchar(255) DEFAULT NULL,
  `path` varchar(255) DEFAULT NULL,
  `size` bigint DEFAULT NULL,
  `type` varchar(255) DEFAULT NULL,
  `extend` varchar(255) DEFAULT NULL,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `sys_backup` (
  `id` varchar(32) NOT NULL,
  `date` datetime DEFAULT NULL,
  `username` varchar(255) DEFAULT NULL,
  `path` varchar(255) DEFAULT NULL,
  `size` varchar(255) DEFAULT NULL,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `sys_constant` (
  `id` varchar(32) NOT NULL,
  `key` varchar(255) DEFAULT NULL,
  `value` varchar(2000) DEFAULT NULL,
  `del` int DEFAULT 0,
  `hide` int DEFAULT 0,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `sys_data_permission` (
  `id` varchar(32) NOT NULL,
  `field_depart_id` varchar(255) DEFAULT NULL,
  `field_inst_id` varchar(255) DEFAULT NULL,
  `field_user_id` varchar(255) DEFAULT NULL,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `data_to_grant` (
  `id` varchar(32) NOT NULL,
  `bill_date` varchar(255) DEFAULT NULL,
  `grant_operation` varchar(255) DEFAULT NULL,
  `grant_date_start` varchar(255) DEFAULT NULL,
  `grant_date_end` varchar(255) DEFAULT NULL,
  `grant_memo` varchar(255) DEFAULT NULL,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `sys_depart` (
  `id` varchar(32) NOT NULL,
  `pid` varchar(255) DEFAULT NULL,
  `pids` varchar(255) DEFAULT NULL,
  `name` varchar(255) DEFAULT NULL,
  `type` varchar(255) DEFAULT NULL,
  `budget_depart_id` varchar(255) DEFAULT NULL,
  `code` varchar(255) DEFAULT NULL,
  `financial_depart_code` varchar(255) DEFAULT NULL,
  `financial_depart_name` varchar(255) DEFAULT NULL,
  `level` varchar(255) DEFAULT NULL,
  `memo` varchar(2000) DEFAULT NULL,
  `inst_id` varchar(255) DEFAULT NULL,
  `depart_status` int DEFAULT NULL,
  `sort` varchar(255) DEFAULT NULL,
  `del` int DEFAULT 0,
  `end` int DEFAULT NULL,
  `depart_type` varchar(255) DEFAULT NULL,
  `bonus_depart_type` varchar(255) DEFAULT NULL,
  `is_ward` int DEFAULT NULL,
  `is_indepd` int DEFAULT NULL,
  `is_bonus` int DEFAULT NULL,
  `description` varchar(2000) DEFAULT NULL,
  `is_usable` int DEFAULT NULL,
  `is_special_depart` varchar(255) DEFAULT NULL,
  `contract_sign` varchar(255) DEFAULT NULL,
  `shared_leader_id` varchar(255) DEFAULT NULL,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `sys_dictionary` (
  `id` varchar(32) NOT NULL,
  `key` varchar(255) DEFAULT NULL,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `sys_dict_option` (
  `id` varchar(32) NOT NULL,
  `pid` varchar(255) DEFAULT NULL,
  `name` varchar(255) DEFAULT NULL,
  `value` varchar(2000) DEFAULT NULL,
  `sort` varchar(255) DEFAULT NULL,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `sys_exporter` (
  `id` varchar(32) NOT NULL,
  `key` varchar(255) DEFAULT NULL,
  `name` varchar(255) DEFAULT NULL,
  `table` varchar(255) DEFAULT NULL,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `sys_exporter_detail` (
  `id` varchar(32) NOT NULL,
  `pid` varchar(255) DEFAULT NULL,
  `name` varchar(255) DEFAULT NULL,
  `field` varchar(255) DEFAULT NULL,
  `dict` varchar(255) DEFAULT NULL,
  `tpl` tinyint(1) DEFAULT NULL,
  `sort` varchar(255) DEFAULT NULL,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `sys_inst` (
  `id` varchar(32) NOT NULL,
  `name` varchar(255) DEFAULT NULL,
  `sort` varchar(255) DEFAULT NULL,
  `del` int DEFAULT 0,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `sys_jvm_memory` (
  `id` varchar(32) NOT NULL,
  `date` datetime DEFAULT NULL,
  `max` bigint DEFAULT NULL,
  `free` bigint DEFAULT NULL,
  `total` bigint DEFAULT NULL,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `sys_menu` (
  `id` varchar(32) NOT NULL,
  `parent_id` varchar(255) DEFAULT NULL,
  `title` varchar(255) DEFAULT NULL,
  `description` varchar(2000) DEFAULT NULL,
  `href` varchar(255) DEFAULT NULL,
  `permission` varchar(255) DEFAULT NULL,
  `is_menu` int DEFAULT NULL,
  `is_show` int DEFAULT NULL,
  `sort` varchar(255) DEFAULT NULL,
  `del` int DEFAULT 0,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `sys_notify` (
  `id` varchar(32) NOT NULL,
  `title` varchar(255) DEFAULT NULL,
  `content` text,
  `status` varchar(255) DEFAULT NULL,
  `module_type` varchar(255) DEFAULT NULL,
  `is_must_read` varchar(255) DEFAULT NULL,
  `del` int DEFAULT 0,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `sys_notify_enclosure` (
  `id` varchar(32) NOT NULL,
  `notify_id` varchar(255) DEFAULT NULL,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `sys_notify_permissions` (
  `id` varchar(32) NOT NULL,
  `notify_id` varchar(255) DEFAULT NULL,
  `user_id` varchar(255) DEFAULT NULL,
  `role_id` varchar(255) DEFAULT NULL,
  `depart_id` varchar(255) DEFAULT NULL,
  `del` int DEFAULT 0,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `sys_notify_record` (
  `id` varchar(32) NOT NULL,
  `notify_id` varchar(255) DEFAULT NULL,
  `user_id` varchar(255) DEFAULT NULL,
  `read_flag` varchar(255) DEFAULT '0',
  `read_date` datetime DEFAULT NULL,
  `del` varchar(255) DEFAULT '0',
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `print_template` (
  `id` varchar(32) NOT NULL,
  `has_upload` int DEFAULT NULL,
  `upload_file` varchar(255) DEFAULT NULL,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `sys_role` (
  `id` varchar(32) NOT NULL,
  `name` varchar(255) DEFAULT NULL,
  `role` varchar(255) DEFAULT NULL,
  `sort` varchar(255) DEFAULT NULL,
  `del` int DEFAULT 0,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `sys_update_record` (
  `id` varchar(32) NOT NULL,
  `bill_id` varchar(255) DEFAULT NULL,
  `name` varchar(255) DEFAULT NULL,
  `field` varchar(255) DEFAULT NULL,
  `type` int DEFAULT NULL,
  `value_update_before` varchar(2000) DEFAULT NULL,
  `value_update_after` varchar(2000) DEFAULT NULL,
  `dict` varchar(255) DEFAULT NULL,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `sys_user` (
  `id` varchar(32) NOT NULL,
  `username` varchar(255) DEFAULT NULL,
  `realname` varchar(255) DEFAULT NULL,
  `password` varchar(255) DEFAULT NULL,
  `password2` varchar(255) DEFAULT NULL,
  `inst_id` varchar(255) DEFAULT NULL,
  `depart_id` varchar(255) DEFAULT NULL,
  `role_name` varchar(255) DEFAULT NULL,
  `theme` varchar(255) DEFAULT NULL,
  `signature_picture` varchar(255) DEFAULT NULL,
  `temporary_worker_number` varchar(255) DEFAULT NULL,
  `enabled` tinyint(1) DEFAULT 0,
  `del` int DEFAULT 0,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `sys_user_depart` (
  `id` varchar(32) NOT NULL,
  `user_id` varchar(255) DEFAULT NULL,
  `role_id` varchar(255) DEFAULT NULL,
  `depart_id` varchar(255) DEFAULT NULL,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `sys_user_role` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `user_id` varchar(32) DEFAULT NULL,
  `role_id` varchar(32) DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `sys_role_menu` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `role_id` varchar(32) DEFAULT NULL,
  `menu_id` varchar(32) DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `sys_user_role_menu` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `user_id` varchar(32) DEFAULT NULL,
  `role_id` varchar(32) DEFAULT NULL,
  `menu_id` varchar(32) DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `data_staff` (
  `id` varchar(32) NOT NULL,
  `certif_num` varchar(32) DEFAULT NULL,
  `job_num` varchar(64) DEFAULT NULL,
  `depart_id` varchar(32) DEFAULT NULL,
  `is_user` varchar(1) DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `bill_no` (
  `id` varchar(32) NOT NULL,
  `key` varchar(255) DEFAULT NULL,
  `count` int DEFAULT 0,
  PRIMARY KEY (`id`),
  UNIQUE KEY `bill_no_key` (`key`)
);
