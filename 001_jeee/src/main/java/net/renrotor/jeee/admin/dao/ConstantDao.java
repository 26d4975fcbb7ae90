package net.renrotor.jeee.admin.dao;

import net.renrotor.jeee.admin.entity.Constant;
import net.renrotor.jeee.core.common.JeeeDao;

/**
 * 常量
 */
public interface ConstantDao extends JeeeDao<Constant> {

}
