/*
 * Stores user–department–role links through the generic auto methods and DAO queries.
 * editUserDepart syncs one user's departments for a single role with a comma-separated list,
 * adding missing links and deleting stale ones. The other methods are lookups and bulk deletes
 * that RoleService uses when roles are reassigned.
 */
package net.renrotor.jeee.admin.service;

import java.util.List;
import java.util.Map;

import net.renrotor.jeee.admin.dao.UserDepartDao;
import net.renrotor.jeee.admin.entity.UserDepart;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 用户-机构-角色服务
 */
@Service
@Transactional
public class UserDepartService extends BaseJeeeService<UserDepartDao, UserDepart> {
	@Autowired
	RoleService roleService;

	@Override
	public UserDepart get(String id) {
		UserDepart userDepart = new UserDepart();
		userDepart.setId(id);
		return dao.autoGet(userDepart);
	}

	@Override
	public UserDepart get(UserDepart userDepart) {
		return dao.autoGet(userDepart);
	}

	@Override
	public Page<UserDepart> findPage(Page<UserDepart> page, UserDepart entity) {
		entity.setPage(page);
		page.setList(dao.autoQuery(entity));
		return page;
	}

	@Override
	public List<UserDepart> findList(UserDepart entity) {
		return dao.autoQuery(entity);
	}

	public List<UserDepart> getByUserIdAndRoleId(String userId, String roleId) {

		return dao.getByUserIdAndRoleId(userId, roleId);
	}

	@Override
	public void save(UserDepart entity) {
		autoSave(entity);
	}

	public void delete(String[] ids) {

	}

	public void editUserDepart(String userId, String roleIds, String departIds) {
		if (!StringUtils.isEmpty(roleIds)) {
			// Only the first id in roleIds is used, and departIds must be non-null whenever
			// roleIds is non-empty.
			String[] roleIdArr = roleIds.split(",");
			String[] departIdArr = departIds.split(",");
			//角色id
			String roleId = roleIdArr[0];
			//获取角色机构数据
			List<UserDepart> userDeparList = this.getByUserIdAndRoleId(userId, roleId);

			//添加新的分配机构数据
			for (String departId : departIdArr) {
				// Example: existing links D1 and D2 with departIds "D2,D3" add D3 here, delete D1
				// in the second loop and leave D2 untouched.
				boolean iEexist = false;
				for (UserDepart userDepart : userDeparList) {
					if (departId.equals(userDepart.getDepartId())) {
						iEexist = true;
						break;
					}
				}
				if (!iEexist) {
					UserDepart userDepart = new UserDepart();
					userDepart.setDepartId(departId);
					userDepart.setRoleId(roleId);
					userDepart.setUserId(userId);
					save(userDepart);
				}
			}
			//删除旧的分配机构数据
			for (UserDepart userDepart : userDeparList) {
				boolean iEexist = false;
				for (String departId : departIdArr) {
					if (departId.equals(userDepart.getDepartId())) {
						iEexist = true;
						break;
					}
				}
				if (!iEexist) {
					// The rows deleted come from getByUserIdAndRoleId, so only this user's links
					// for this role are affected.
					autoDeleteById(userDepart);
				}
			}
		}
	}

	public void deleteUserDepartByUserId(String userId){
		// The user id is passed twice, to fill the two parameters the DAO method takes.
		dao.deleteUserDepartByUserId(userId,userId);
	}

	public List<Map<String,Object>> getNotInUserDepart(String userId){
		return dao.getNotInUserDepart(userId);
	}

	public List<Map<String,Object>> getParentDepartById(String userId,String roleId,String departId){
		return dao.getParentDepartById(userId,roleId,departId);
	}

}
