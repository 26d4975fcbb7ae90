/*
 * Maps a link row in sys_notify_enclosure that ties an attachment record to an announcement
 * through notifyId; its own id comes from BaseJeeeEntity.
 */
package net.renrotor.jeee.admin.entity;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>公告附件实体</p>
 *
 */
@JeeeTable("sys_notify_enclosure")
public class NotifyEnclosure extends BaseJeeeEntity<NotifyEnclosure> {
	private static final long serialVersionUID = 1L;

	//公告ID
	@JeeeCol private String notifyId;

	public NotifyEnclosure() {
	}

	public String getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}
}
