package net.renrotor.jeee.admin.dao;

import net.renrotor.jeee.admin.entity.UpdateRecord;
import net.renrotor.jeee.core.common.JeeeDao;

/**
 * 版本更新记录
 */
public interface UpdateRecordDao extends JeeeDao<UpdateRecord> {

}
