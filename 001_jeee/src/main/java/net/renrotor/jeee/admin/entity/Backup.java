/*
 * Maps one database backup record in sys_backup: when it was made, who made it, where the file is,
 * and its size as display text.
 */
package net.renrotor.jeee.admin.entity;

import java.util.Date;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>数据库备份记录实体</p>
 *
 */
@JeeeTable("sys_backup")
public class Backup extends BaseJeeeEntity<Backup> {
	private static final long serialVersionUID = 1L;

	//备份时间
	@JeeeCol private Date date;
	//操作用户名（自动备份时为"自动备份"）
	@JeeeCol private String username;
	//备份文件路径
	@JeeeCol private String path;
	//文件大小（如 1.5 MB）
	@JeeeCol private String size;

	public Backup() {
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Size is text such as 1.5 MB, not a byte count, so it cannot be summed or compared as a
	 * number.
	 */
	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
