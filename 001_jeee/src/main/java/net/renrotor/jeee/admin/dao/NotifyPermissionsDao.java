package net.renrotor.jeee.admin.dao;

import net.renrotor.jeee.admin.entity.NotifyPermissions;
import net.renrotor.jeee.core.common.JeeeDao;

/**
 * 公告权限
 */
public interface NotifyPermissionsDao extends JeeeDao<NotifyPermissions> {

}
