/*
 * Maps a print template in print_template: whether a file was uploaded, as a dict_yes_no value,
 * and the path of that file relative to the upload directory.
 */
package net.renrotor.jeee.admin.entity;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>打印模板实体</p>
 *
 */
@JeeeTable("print_template")
public class PrintTemplate extends BaseJeeeEntity<PrintTemplate> {
	private static final long serialVersionUID = 1L;

	//是否已上传（字典 dict_yes_no）
	@JeeeCol private Integer hasUpload;
	//上传文件路径（相对上传目录）
	@JeeeCol private String uploadFile;

	public PrintTemplate() {
	}

	/**
	 * An Integer that holds a dict_yes_no value; unset is null.
	 */
	public Integer getHasUpload() {
		return hasUpload;
	}

	public void setHasUpload(Integer hasUpload) {
		this.hasUpload = hasUpload;
	}

	public String getUploadFile() {
		return uploadFile;
	}

	public void setUploadFile(String uploadFile) {
		this.uploadFile = uploadFile;
	}
}
