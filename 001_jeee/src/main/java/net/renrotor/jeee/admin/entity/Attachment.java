/*
 * Maps one uploaded file to a row of sys_attachment: its original name, path relative to the
 * upload directory, size in bytes, content type and extension. Every field carries @JeeeCol. The
 * id comes from BaseJeeeEntity.
 */
package net.renrotor.jeee.admin.entity;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>附件实体</p>
 *
 */
@JeeeTable("sys_attachment")
public class Attachment extends BaseJeeeEntity<Attachment> {
	private static final long serialVersionUID = 1L;

	//原文件名
	@JeeeCol private String name;
	//存储路径（相对上传目录）
	@JeeeCol private String path;
	//文件大小（字节）
	@JeeeCol private Long size;
	//文件类型（Content-Type）
	@JeeeCol private String type;
	//扩展名（不含点）
	@JeeeCol private String extend;

	/**
	 * All fields start null; a new record is filled in through the setters.
	 */
	public Attachment() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Stored without the dot, so report.pdf gives pdf.
	 */
	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}
}
