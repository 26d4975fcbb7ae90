-- Workflow seed rows (005_jeee): the workflow menus (for the admin role) and the dictionaries its pages read.
INSERT IGNORE INTO `sys_menu` (`id`, `parent_id`, `title`, `href`, `is_menu`, `is_show`, `sort`, `del`) VALUES
  ('m50', '0', '流程管理', '', 1, 1, '50', 0),
  ('m51', 'm50', '流程设计', 'admin/process/index', 1, 1, '51', 0),
  ('m52', 'm50', '已部署流程', 'admin/process/deploy/index', 1, 1, '52', 0),
  ('m53', 'm50', '业务流程对应', 'admin/process/contrast/index', 1, 1, '53', 0);

INSERT IGNORE INTO `sys_role_menu` (`id`, `role_id`, `menu_id`) VALUES
  (101, '1', 'm50'),
  (102, '1', 'm51'),
  (103, '1', 'm52'),
  (104, '1', 'm53');

INSERT IGNORE INTO `sys_dictionary` (`id`, `key`) VALUES
  ('d_activiti_type', 'dict_activiti_type'),
  ('d_workflow_listener', 'dict_workflow_listener');

INSERT IGNORE INTO `sys_dict_option` (`id`, `pid`, `name`, `value`, `sort`) VALUES
  ('d_activiti_type_1', 'd_activiti_type', '费用报销', 'expense', '1'),
  ('d_activiti_type_2', 'd_activiti_type', '合同审批', 'contract', '2'),
  ('d_workflow_listener_1', 'd_workflow_listener', '按角色', 'net.renrotor.jeee.workflow.listener.RoleListener', '1'),
  ('d_workflow_listener_2', 'd_workflow_listener', '按角色和部门', 'net.renrotor.jeee.workflow.listener.RoleDepartListener', '2'),
  ('d_workflow_listener_3', 'd_workflow_listener', '按角色和变量中的部门', 'net.renrotor.jeee.workflow.listener.RoleDepartVariableListener', '3'),
  ('d_workflow_listener_4', 'd_workflow_listener', '按角色和分管部门', 'net.renrotor.jeee.workflow.listener.RoleChargeListener', '4'),
  ('d_workflow_listener_5', 'd_workflow_listener', '指定人员或部门', 'net.renrotor.jeee.workflow.listener.SpecialSignListener', '5');
