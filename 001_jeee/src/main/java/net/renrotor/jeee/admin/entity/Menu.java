/*
 * Maps a node of the menu and permission tree in sys_menu. Each node points to its parent by id,
 * and "0" marks a root. isMenu tells a menu from a permission point, permission holds the
 * permission string, and sort, isShow and del control order, display and soft delete. flag is not
 * stored.
 */
package net.renrotor.jeee.admin.entity;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>菜单及权限点实体</p>
 *
 */
@JeeeTable("sys_menu")
public class Menu extends BaseJeeeEntity<Menu> {
	private static final long serialVersionUID = 1L;

	//父级菜单ID（根菜单为"0"）
	@JeeeCol private String parentId;
	//菜单名称
	@JeeeCol private String title;
	//菜单描述
	@JeeeCol private String description;
	//链接地址
	@JeeeCol private String href;
	//权限标识
	@JeeeCol private String permission;
	//类型 1-菜单 2-权限点
	@JeeeCol private Integer isMenu;
	//是否显示 1-显示
	@JeeeCol private Integer isShow;
	//排序
	@JeeeCol private String sort;
	//删除标识 0-正常 1-删除
	@JeeeCol private Integer del;

	//标记（非数据库字段，"1"表示列表首行插入空白新增行）
	private String flag;

	public Menu() {
	}

	/**
	 * A tree is built by grouping nodes by parentId, starting from "0". This class does not check
	 * for cycles.
	 */
	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	/**
	 * 1 means a menu entry and 2 a permission point. Any other value or null fits neither.
	 */
	public Integer getIsMenu() {
		return isMenu;
	}

	public void setIsMenu(Integer isMenu) {
		this.isMenu = isMenu;
	}

	public Integer getIsShow() {
		return isShow;
	}

	public void setIsShow(Integer isShow) {
		this.isShow = isShow;
	}

	/**
	 * Ordered as text, so "10" sorts before "9" unless the values are padded.
	 */
	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public Integer getDel() {
		return del;
	}

	public void setDel(Integer del) {
		this.del = del;
	}

	/**
	 * Not a column; rows read from the table carry null here.
	 */
	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
