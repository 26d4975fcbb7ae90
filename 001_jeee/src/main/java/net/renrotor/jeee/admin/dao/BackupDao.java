package net.renrotor.jeee.admin.dao;

import net.renrotor.jeee.admin.entity.Backup;
import net.renrotor.jeee.core.common.JeeeDao;

/**
 * 备份
 */
public interface BackupDao extends JeeeDao<Backup> {

}
