package net.renrotor.jeee.admin.dao;

import net.renrotor.jeee.admin.entity.Attachment;
import net.renrotor.jeee.core.common.JeeeDao;

/**
 * 附件
 */
public interface AttachmentDao extends JeeeDao<Attachment> {

}
