CREATE TABLE IF NOT EXISTS `sys_importer` (
  `id` varchar(32) NOT NULL,
  `key` varchar(255) DEFAULT NULL,
  `table` varchar(255) DEFAULT NULL,
  `clazz` varchar(255) DEFAULT NULL,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);

CREATE TABLE IF NOT EXISTS `sys_importer_detail` (
  `id` varchar(32) NOT NULL,
  `pid` varchar(32) DEFAULT NULL,
  `sort` varchar(255) DEFAULT NULL,
  `name` varchar(255) DEFAULT NULL,
  `field` varchar(255) DEFAULT NULL,
  `check` tinyint(1) NOT NULL DEFAULT 0,
  `check_regular` varchar(255) DEFAULT NULL,
  `check_repeat` tinyint(1) NOT NULL DEFAULT 0,
  `dict` varchar(255) DEFAULT NULL,
  `check_dict` tinyint(1) NOT NULL DEFAULT 0,
  `parent_dict` varchar(255) DEFAULT NULL,
  `parent_key` tinyint(1) NOT NULL DEFAULT 0,
  `value_regular` varchar(255) DEFAULT NULL,
  `tpl2` tinyint(1) NOT NULL DEFAULT 0,
  `export_regular` varchar(255) DEFAULT NULL,
  `create_by` varchar(64) DEFAULT NULL,
  `update_by` varchar(64) DEFAULT NULL,
  `create_date` datetime DEFAULT NULL,
  `update_date` datetime DEFAULT NULL,
  PRIMARY KEY (`id`)
);
