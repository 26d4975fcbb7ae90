package net.renrotor.jeee.admin.dao;

import net.renrotor.jeee.admin.entity.DataPermission;
import net.renrotor.jeee.core.common.JeeeDao;

/**
 * 表字段权限
 */
public interface DataPermissionDao extends JeeeDao<DataPermission> {
}
