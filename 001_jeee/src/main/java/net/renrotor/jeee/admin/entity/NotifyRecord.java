/*
 * Maps the delivery of one announcement to one user in sys_notify_record, with a read flag, a read
 * time and a soft-delete flag.
 */
package net.renrotor.jeee.admin.entity;

import java.util.Date;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>公告收件记录实体</p>
 *
 */
@JeeeTable("sys_notify_record")
public class NotifyRecord extends BaseJeeeEntity<NotifyRecord> {
	private static final long serialVersionUID = 1L;

	//公告ID
	@JeeeCol private String notifyId;
	//收件用户ID
	@JeeeCol private String userId;
	//阅读标识 0-未读 1-已读
	@JeeeCol private String readFlag;
	//阅读时间
	@JeeeCol private Date readDate;
	//删除标识 0-正常 1-删除
	@JeeeCol private String del;

	public NotifyRecord() {
	}

	public String getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * A text flag: compare with "0" or "1" as strings, not numbers.
	 */
	public String getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(String readFlag) {
		this.readFlag = readFlag;
	}

	public Date getReadDate() {
		return readDate;
	}

	public void setReadDate(Date readDate) {
		this.readDate = readDate;
	}

	/**
	 * Unlike most entities here, del is a String, so the values are "0" and "1" as text, not
	 * Integers.
	 */
	public String getDel() {
		return del;
	}

	public void setDel(String del) {
		this.del = del;
	}
}
