/*
 * Maps a user account in sys_user and serves as the Shiro principal kept in the session. Stored
 * fields cover login name, real name, both password columns, institution, department, role names,
 * theme, signature file, worker number, an enabled flag and soft delete. The new password, its
 * confirmation and a list selection flag are form or display fields and have no @JeeeCol. toString
 * returns the id, so any code that turns the principal into a string gets the user id.
 */
package net.renrotor.jeee.admin.entity;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>用户实体，也是 Shiro 登录主体（保存在会话中）</p>
 *
 */
@JeeeTable("sys_user")
public class User extends BaseJeeeEntity<User> {
	private static final long serialVersionUID = 1L;

	//用户名（登录名）
	@JeeeCol private String username;
	//姓名
	@JeeeCol(where = "LIKE") private String realname;
	//登录密码：存 md5(用户名)，作 password2 的DES密钥；登录主体中为解密后的明文密码
	@JeeeCol private String password;
	//DES加密的密码
	@JeeeCol private String password2;
	//法人机构ID
	@JeeeCol private String instId;
	//部门ID
	@JeeeCol private String departId;
	//角色名称（逗号分隔）
	@JeeeCol private String roleName;
	//主题样式
	@JeeeCol private String theme;
	//手签图片文件名
	@JeeeCol private String signaturePicture;
	//临时工工号
	@JeeeCol private String temporaryWorkerNumber;
	//禁用标识 false(0)-可用
	@JeeeCol private Boolean enabled;
	//删除标识 0-正常 1-删除
	@JeeeCol private Integer del;

	//新密码（非数据库字段，保存用户时提交）
	private String newPassword;
	//确认新密码（非数据库字段，保存用户时提交）
	private String newPassword2;
	//列表中是否选中（非数据库字段）
	private Boolean layChecked;

	public User() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	/**
	 * The meaning depends on where the object came from: the stored value in a row read from the
	 * table, the decrypted value in the logged-in principal.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword2() {
		return password2;
	}

	public void setPassword2(String password2) {
		this.password2 = password2;
	}

	public String getInstId() {
		return instId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getSignaturePicture() {
		return signaturePicture;
	}

	public void setSignaturePicture(String signaturePicture) {
		this.signaturePicture = signaturePicture;
	}

	public String getTemporaryWorkerNumber() {
		return temporaryWorkerNumber;
	}

	public void setTemporaryWorkerNumber(String temporaryWorkerNumber) {
		this.temporaryWorkerNumber = temporaryWorkerNumber;
	}

	/**
	 * A boxed Boolean, so an unset value is null. The field comment gives false (0) as usable.
	 */
	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public Integer getDel() {
		return del;
	}

	public void setDel(Integer del) {
		this.del = del;
	}

	/**
	 * Submitted with a save form; it is not stored and is null on rows read from the table.
	 */
	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getNewPassword2() {
		return newPassword2;
	}

	public void setNewPassword2(String newPassword2) {
		this.newPassword2 = newPassword2;
	}

	public Boolean getLayChecked() {
		return layChecked;
	}

	public void setLayChecked(Boolean layChecked) {
		this.layChecked = layChecked;
	}

	/**
	 * 返回用户ID：BaseJeeeService.getLoginUserId() 以登录主体的 toString() 作为 create_by/update_by。
	 */
	@Override
	public String toString() {
		// Null if the id has not been set yet, as on a new unsaved user.
		return getId();
	}
}
