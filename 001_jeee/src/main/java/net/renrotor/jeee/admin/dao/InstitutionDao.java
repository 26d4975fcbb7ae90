package net.renrotor.jeee.admin.dao;

import net.renrotor.jeee.admin.entity.Institution;
import net.renrotor.jeee.core.common.JeeeDao;

/**
 * 机构
 */
public interface InstitutionDao extends JeeeDao<Institution> {

}
