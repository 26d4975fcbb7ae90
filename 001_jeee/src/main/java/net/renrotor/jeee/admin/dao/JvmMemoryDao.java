package net.renrotor.jeee.admin.dao;

import net.renrotor.jeee.admin.entity.JvmMemory;
import net.renrotor.jeee.core.common.JeeeDao;

/**
 * jvm监控
 */
public interface JvmMemoryDao extends JeeeDao<JvmMemory> {

}
