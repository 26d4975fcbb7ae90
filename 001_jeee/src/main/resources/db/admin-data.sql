-- Admin seed rows (001_jeee): admin user 1 (password admin123), roles 1 and 3, the admin menus,
-- and the dictionary the password jobs read.
INSERT IGNORE INTO `sys_role` (`id`, `name`, `role`, `sort`, `del`) VALUES
  ('1', '超级管理员', 'admin', '1', 0),
  ('3', '普通用户', 'user', '3', 0);

INSERT IGNORE INTO `sys_user` (`id`, `username`, `realname`, `password`, `password2`, `role_name`, `enabled`, `del`) VALUES
  ('1', 'admin', '管理员', '21232f297a57a5a743894a0e4a801fc3', 'e8ac5bfef37a24ebd5d36bcc10aa37b1', '超级管理员', 0, 0);

INSERT IGNORE INTO `sys_user_role` (`id`, `user_id`, `role_id`) VALUES (1, '1', '1');

INSERT IGNORE INTO `sys_menu` (`id`, `parent_id`, `title`, `href`, `is_menu`, `is_show`, `sort`, `del`) VALUES
  ('m10', '0', '系统管理', '', 1, 1, '10', 0),
  ('m11', 'm10', '用户管理', 'admin/user/index', 1, 1, '11', 0),
  ('m12', 'm10', '角色管理', 'admin/role/index', 1, 1, '12', 0),
  ('m13', 'm10', '菜单管理', 'admin/menu/index', 1, 1, '13', 0),
  ('m14', 'm10', '部门管理', 'admin/depart/index', 1, 1, '14', 0),
  ('m15', 'm10', '机构管理', 'admin/institution/index', 1, 1, '15', 0),
  ('m16', 'm10', '修改密码', 'admin/user/password/index', 1, 1, '16', 0),
  ('m20', '0', '系统设置', '', 1, 1, '20', 0),
  ('m21', 'm20', '数据字典', 'admin/dictionary/index', 1, 1, '21', 0),
  ('m22', 'm20', '系统常量', 'admin/constant/index', 1, 1, '22', 0),
  ('m23', 'm20', '数据权限', 'admin/datapermission/index', 1, 1, '23', 0),
  ('m24', 'm20', '数据授权', 'admin/datatogrant/index', 1, 1, '24', 0),
  ('m25', 'm20', '打印模板', 'admin/print/index', 1, 1, '25', 0),
  ('m26', 'm20', '导出配置', 'admin/exporter/index', 1, 1, '26', 0),
  ('m30', '0', '通知附件', '', 1, 1, '30', 0),
  ('m31', 'm30', '通知公告', 'admin/notify/index', 1, 1, '31', 0),
  ('m32', 'm30', '我的通知', 'admin/notify/myNotify', 1, 1, '32', 0),
  ('m33', 'm30', '合同预警', 'admin/notify/contractWarningIndex', 1, 1, '33', 0),
  ('m34', 'm30', '附件管理', 'admin/attachment/index', 1, 1, '34', 0),
  ('m35', 'm30', '附件列表', 'admin/attachment/index2', 1, 1, '35', 0),
  ('m36', 'm30', '报销票据', 'admin/attachment/noteReimbursement', 1, 1, '36', 0),
  ('m40', '0', '系统监控', '', 1, 1, '40', 0),
  ('m41', 'm40', '系统日志', 'admin/logging/index', 1, 1, '41', 0),
  ('m42', 'm40', '审计日志', 'admin/loggingAudit/index', 1, 1, '42', 0),
  ('m43', 'm40', '数据备份', 'admin/backup/index', 1, 1, '43', 0),
  ('m44', 'm40', 'JVM内存', 'admin/jvmMemory/index', 1, 1, '44', 0);

INSERT IGNORE INTO `sys_role_menu` (`id`, `role_id`, `menu_id`) VALUES
  (1, '1', 'm10'),
  (2, '1', 'm11'),
  (3, '1', 'm12'),
  (4, '1', 'm13'),
  (5, '1', 'm14'),
  (6, '1', 'm15'),
  (7, '1', 'm16'),
  (8, '1', 'm20'),
  (9, '1', 'm21'),
  (10, '1', 'm22'),
  (11, '1', 'm23'),
  (12, '1', 'm24'),
  (13, '1', 'm25'),
  (14, '1', 'm26'),
  (15, '1', 'm30'),
  (16, '1', 'm31'),
  (17, '1', 'm32'),
  (18, '1', 'm33'),
  (19, '1', 'm34'),
  (20, '1', 'm35'),
  (21, '1', 'm36'),
  (22, '1', 'm40'),
  (23, '1', 'm41'),
  (24, '1', 'm42'),
  (25, '1', 'm43'),
  (26, '1', 'm44'),
  (27, '3', 'm10'),
  (28, '3', 'm16'),
  (29, '3', 'm30'),
  (30, '3', 'm32');

INSERT IGNORE INTO `sys_dictionary` (`id`, `key`) VALUES ('d_init_pwd', 'dict_Initialization_password');
INSERT IGNORE INTO `sys_dict_option` (`id`, `pid`, `name`, `value`, `sort`) VALUES ('d_init_pwd_1', 'd_init_pwd', 'password', '000000', '1');

-- dict_yes_no: PrintController.save stores the value of option 否 as has_upload.
INSERT IGNORE INTO `sys_dictionary` (`id`, `key`) VALUES ('d_yes_no', 'dict_yes_no');
INSERT IGNORE INTO `sys_dict_option` (`id`, `pid`, `name`, `value`, `sort`) VALUES
  ('d_yes_no_1', 'd_yes_no', '是', '1', '1'),
  ('d_yes_no_0', 'd_yes_no', '否', '0', '2');

-- 审计日志开关（LoggingAuditUtils：0 关闭）
INSERT IGNORE INTO `sys_constant` (`id`, `key`, `value`, `del`, `hide`) VALUES ('c_logging_audit', 'logging.audit', '0', 0, 0);
