/*
 * Manages roles and their links to menus, users and departments, on top of the generic auto-query
 * and auto-save methods of BaseJeeeService. Reads and lists hide soft-deleted roles by forcing del
 * to 0, while deleting a role marks it and drops its rows in sys_user_role and sys_role_menu. The
 * reassignment methods first compare the current links with the incoming ids and clear, through
 * MenuService, the menus of dropped roles or users. Only then do they rewrite the link rows, so
 * each comparison must run before the rows it reads are replaced. Changes to a user's roles also
 * refresh the user's stored role-name text through UserService, and rebuild department links
 * through UserDepartService and DepartService.
 */
package net.renrotor.jeee.admin.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.admin.dao.RoleDao;
import net.renrotor.jeee.admin.entity.Depart;
import net.renrotor.jeee.admin.entity.Role;
import net.renrotor.jeee.admin.entity.User;
import net.renrotor.jeee.admin.entity.UserDepart;
import net.renrotor.jeee.admin.util.ConstUtils;
import net.renrotor.jeee.core.common.BaseJeeeService;
import net.renrotor.jeee.core.common.Page;
import net.renrotor.jeee.core.util.Db;
import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.core.util.Record;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 角色
 */
@Service
@Transactional
public class RoleService extends BaseJeeeService<RoleDao, Role> {

	@Autowired
	MenuService menuService;
	@Autowired
	UserService userService;
	@Autowired
	private UserDepartService userDepartService;
	@Autowired
	private DepartService departService;


	@Override
	public Role get(String id) {
		// Builds a probe holding only the id, so autoGet looks the role up by primary key.
		Role t = new Role();
		t.setId(id);
		return dao.autoGet(t);
	}

	@Override
	public Role get(Role t) {
		return dao.autoGet(t);
	}

	@Override
	public Page<Role> findPage(Page<Role> page, Role t) {
		// Forcing del to 0 limits paging to roles that are not soft-deleted, and it overwrites
		// whatever the caller set on the filter object.
		t.setDel(0);
		t.setPage(page);
		page.setList(dao.autoQuery(t));
		return page;
	}

	@Override
	public List<Role> findList(Role t) {
		t.setDel(0);
		return dao.autoQuery(t);
	}

	@Override
	public void save(Role t) {
		// Every save through here resets del to 0, so a saved role is always marked as not
		// deleted.
		t.setDel(0);
		autoSave(t);
	}

	public void delete(String[] ids) {
		for (String id : ids) {
			Role t = new Role();
			t.setId(id);
			// Soft delete: the role row stays with del set to 1, while its user and menu links
			// below are removed outright.
			t.setDel(1);
			autoSave(t);
			dao.deleteByTable("sys_user_role", "role_id", id);
			dao.deleteByTable("sys_role_menu", "role_id", id);
		}
	}

	/**
	 * 重新添加角色菜单
	 *
	 * @param rid     角色id
	 * @param menuIds 菜单id
	 */
	public void reAddMenuToRole(String rid, String[] menuIds) {
		//删除没有的
		this.deleteMenuIdByRoleIdAndMenuId(rid, menuIds);
		//存在的再移除一次
		this.removeAllMenu(rid);
		//在添加
		this.addAllMenu(rid, menuIds);
	}

	/**
	 * 移除角色全部菜单
	 */
	public void removeAllMenu(String rid) {
		dao.deleteByTable("sys_role_menu", "role_id", rid);
	}

	/**
	 * 全部添加
	 *
	 * @param roleId  角色id
	 * @param menuIds 菜单id
	 */
	public void addAllMenu(String roleId, String[] menuIds) {
		// A null array is rejected with a project error, and an empty array adds nothing.
		if (menuIds == null) {
			ExceptionUtils.throwProjectException("菜单不能为空");
			return;
		}
		for (String mid : menuIds) {
			dao.addRoleMenu(mid, roleId);
		}
	}

	public List<String> findMeunIdsByRoleId(String roleId) {
		List<String> list = new ArrayList<>();
		// Db.toRecords turns the DAO rows into Record objects, and the menu_id column of each is
		// collected.
		List<Record> records = Db.toRecords(dao.findMenuIdByRoleId(roleId));
		for (Record record : records) {
			list.add(record.getString("menu_id"));
		}
		return list;
	}


	/**
	 * 重新分配角色
	 *
	 * @param userId  用户id
	 * @param roleIds 角色id
	 */
	public void reAddRoleToUser(String userId, String[] roleIds) {
		//删除不含角色菜单
		this.deleteUserRoleMenu(userId, roleIds);
		// Role links are replaced only after deleteUserRoleMenu has read the old ones; removing
		// them first would leave nothing to compare against.
		this.removeAllRole(userId);
		this.addAllRole(userId, roleIds);
		// All department links of the user are cleared and then rebuilt from getNotInUserDepart,
		// whose rows carry depart_id, role_id and user_id.
		userDepartService.deleteUserDepartByUserId(userId);
		List<Map<String, Object>> userDepartList = userDepartService.getNotInUserDepart(userId);
		for (Map<String, Object> map : userDepartList) {
			// Rows without a department are skipped; in the rest, role_id and user_id must be
			// present because toString is called on them.
			if (map.get("depart_id") == null) continue;
			UserDepart userDepart = new UserDepart();
			userDepart.setDepartId(map.get("depart_id").toString());
			userDepart.setRoleId(map.get("role_id").toString());
			userDepart.setUserId(map.get("user_id").toString());
			userDepartService.save(userDepart);
			Depart depart = departService.get(map.get("depart_id").toString());
			if(depart!=null) {
				// Walks up the department tree and adds a link for each ancestor the user lacks
				// for this role, e.g. department C under B under A yields links for C, B and A.
				Depart parentDepart = departService.get(depart.getPid());
				while (parentDepart != null) {
					List<Map<String, Object>> userDeparts = userDepartService.getParentDepartById(map.get("user_id").toString(), map.get("role_id").toString(), parentDepart.getId());
					if (userDeparts == null || userDeparts.size() == 0) {
						UserDepart userDepart2 = new UserDepart();
						userDepart2.setDepartId(parentDepart.getId());
						userDepart2.setRoleId(map.get("role_id").toString());
						userDepart2.setUserId(map.get("user_id").toString());
						userDepartService.save(userDepart2);
					}
					// The walk stops at a department with no parent, at one that is its own
					// parent, or when the next lookup returns null, so a self-referencing root
					// ends the loop.
					if(StringUtils.isEmpty(parentDepart.getPid())) break;
					if(parentDepart.getPid().equals(parentDepart.getId())) break;
					//再循环到上级
					String pId=parentDepart.getPid();
					parentDepart = departService.getDepartById(pId);
				}
			}
		}
	}

	public void removeAllRole(String userId) {
		dao.deleteByTable("sys_user_role", "user_id", userId);
	}

	public void addAllRole(String userId, String[] roleIds) {
		if (roleIds == null) {
			ExceptionUtils.throwProjectException("角色不能为空");
			return;
		}
		for (String rid : roleIds) {
			// Each id is inserted without a duplicate check; reAddRoleToUser clears the user's
			// links before calling this.
			dao.addUserRole(userId, rid);
		}
	}


	public List<String> findRoleIdsByUserId(String userId) {
		List<String> list = new ArrayList<>();
		List<Record> records = Db.toRecords(dao.findRoleIdByUserId(userId));
		for (Record record : records) {
			list.add(record.getString("role_id"));
		}
		return list;
	}

	public List<Role> getRoleListByUserId(String userId) {
		return dao.getRoleListByUserId(userId);
	}

	public List<String> findUserIdsByRoleId(String roleId) {
		List<String> list = new ArrayList<>();
		List<Record> records = Db.toRecords(dao.findUserIdByRoleId(roleId));
		for (Record record : records) {
			list.add(record.getString("user_id"));
		}
		return list;
	}

	/**
	 * 分配角色用户
	 */
	public void setUserToRole(String roleId, String[] uids, String[] unuids) {
		//删除未选中用户的角色菜单
		this.deleteMenuIdByRoleIdAndUserId(roleId, uids);
		//添加选中的用户
		this.addUserToRole(roleId, uids);
		//移除未选中的
		this.deleteUserToRole(roleId, unuids);
	}

	/**
	 * 添加角色用户
	 */
	public void addUserToRole(String roleId, String[] uids) {
		if (uids != null) {
			for (String uid : uids) {
				//已经存在的就不再添加了
				if (dao.countUserRole(uid, roleId) < 1) {
					// Only links not yet counted are inserted, so already assigned users or
					// repeated ids in uids create no duplicates.
					dao.addUserRole(uid, roleId);
					// Rebuilds the user's comma-joined role names, e.g. names A and B become
					// "A,B", and stores them on the user.
					List<String> roleNames = dao.getRoleNameByUserId(uid);
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < roleNames.size(); i++) {
						if (sb.length() > 0) {
							sb.append(",");
						}
						sb.append(roleNames.get(i));
					}
					System.out.println(sb.toString());
					userService.updateRoleNameBy(uid, sb.toString());
				}
			}
		}
	}

	/**
	 * 移除角色用户
	 */
	public void deleteUserToRole(String roleId, String[] uids) {
		if (uids != null) {
			for (String uid : uids) {
				// Removes the link and then recomputes the role-name text; a user left with no
				// roles gets an empty string.
				dao.delUserRole(uid, roleId);
				List<String> roleNames = dao.getRoleNameByUserId(uid);
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < roleNames.size(); i++) {
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(roleNames.get(i));
				}
				System.out.println(sb.toString());
				userService.updateRoleNameBy(uid, sb.toString());
			}
		}
	}

	/**
	 * 给用户重新分配角色的时候 ,删除用户多余角色的菜单
	 */
	public void deleteUserRoleMenu(String userId, String[] roleIds) {
		// Old role ids come from the current sys_user_role rows, so this must run before those
		// rows are replaced; roleIds must not be null.
		List<String> oldRoleIds = this.findRoleIdsByUserId(userId);
		List<String> roleIdList = Arrays.asList(roleIds);
		for (String oldRoleId : oldRoleIds) {
			if (!roleIdList.contains(oldRoleId)) {
				menuService.deleteByUserIdAndRoleId(userId, oldRoleId);
			}
		}
	}

	/**
	 * 给角色添加菜单的时候，删除角色多余菜单
	 *
	 * @param rid     角色对应的id
	 * @param menuIds 菜单id
	 */
	public void deleteMenuIdByRoleIdAndMenuId(String rid, String[] menuIds) {
		// Any menu the role has now but menuIds lacks is handed to MenuService for removal, e.g.
		// old {m1, m2} and new {m2, m3} removes m1.
		List<String> oldMenuIds = menuService.getMenuByRoleId(rid);
		List<String> menuIdList = Arrays.asList(menuIds);
		for (String oldMenuId : oldMenuIds) {
			if (!menuIdList.contains(oldMenuId)) {
				menuService.deleteMenuIdByRoleIdAndMenuId(rid, oldMenuId);
			}
		}
	}

	/**
	 * 分配角色用户时删除多余用户的角色菜单
	 */
	public void deleteMenuIdByRoleIdAndUserId(String roleId, String[] uids) {
		// With no selected users, no menus are removed here.
		if (uids == null) {
			return;
		}
		// Users who hold the role now but are absent from uids lose this role's menus.
		List<String> oldUserIds = this.findUserIdsByRoleId(roleId);
		List<String> userIdList = Arrays.asList(uids);
		for (String oldUserId : oldUserIds) {
			if (!userIdList.contains(oldUserId)) {
				menuService.deleteByUserIdAndRoleId(oldUserId, roleId);
			}
		}
	}

	/**
	 * 获取 用户 集合
	 */
	public List<Map<String, Object>> findUserIdByRoleId(String roleId) {
		List<Map<String, Object>> roleList = dao.findUserIdByRoleId(roleId);
		return roleList;
	}

	public Role queryRoleIdByRole(String newRole) {

		return dao.queryRoleIdByRole(newRole);
	}

	public List<String> getUserIdsByRoleId(String roleId){
		return dao.getUserIdsByRoleId(roleId);
	}

	public List<Map<String, Object>> getUserRoleDepartList(String roleCode, String userId) {
		// Each argument is passed twice, to fill the DAO method's four parameters.
		return dao.getUserRoleDepartList(roleCode,userId,roleCode,userId);
	}

	public String getUseIdByDepartIdRoleId(String roleId,String departId){
		return dao.getUseIdByDepartIdRoleId(roleId,departId);
	}

	/**
	 * 判断用户是否拥有出纳角色
	 */
	public Boolean judgeIsCashier(User user){
		Boolean isCashier = false;
		Role entity = new Role();
		// Both recognised system names select the same role code; for any other name the probe has
		// no role filter, so findList returns every non-deleted role.
		if ("yq".equals(ConstUtils.getValue("systemName"))) {
			entity.setRole("03003");
		} else if ("cyl".equals(ConstUtils.getValue("systemName"))) {
			entity.setRole("03003");
		}
		List<Role> roleList = this.findList(entity);
		// The last role in the result is used, so the query must return at least one entry.
		Role role = roleList.get(roleList.size() - 1);
		// The user counts as holding the role when their id is in the list of users linked to it.
		List<String> userIds = this.getUserIdsByRoleId(role.getId());
		if(userIds.contains(user.getId())){
			isCashier = true;
		}
		return isCashier;
	}
}
