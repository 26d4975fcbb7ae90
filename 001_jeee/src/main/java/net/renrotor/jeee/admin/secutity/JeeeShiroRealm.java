/*
 * A Shiro realm for username and password login, where the token's host value selects an
 * institution. If the host is empty, the user is found by username alone; otherwise by username
 * and that institution id. The stored password2 is decrypted with the MD5 of the username and
 * returned for Shiro's credentials matcher. Authorization collects role names, role codes and menu
 * permissions, and stores the result in the session.
 */
package net.renrotor.jeee.admin.secutity;

import java.util.List;

import net.renrotor.jeee.admin.entity.Menu;
import net.renrotor.jeee.admin.entity.Role;
import net.renrotor.jeee.admin.entity.User;
import net.renrotor.jeee.admin.service.MenuService;
import net.renrotor.jeee.admin.service.RoleService;
import net.renrotor.jeee.admin.service.UserService;
import net.renrotor.jeee.admin.util.UserUtils;
import net.renrotor.jeee.core.util.EncryptUtils;
import net.renrotor.jeee.core.util.SpringUtils;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.springframework.util.StringUtils;

/**
 * 认证
 *
 */
public class JeeeShiroRealm extends AuthorizingRealm {

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authcToken) throws AuthenticationException {
		UserService userService = SpringUtils.getBean(UserService.class);
		UsernamePasswordToken token = (UsernamePasswordToken) authcToken;

		String username = token.getUsername();
		// The host field of the login token is used as the institution id.
		String instId = token.getHost();
		User user = null;
		// StringUtils.isEmpty is true for both null and "", so either one means a lookup by
		// username only.
		if (StringUtils.isEmpty(instId)) {
			user = userService.getByUsername(username);
		} else {
			user = userService.getByUsernameAndInst(username, instId);
		}

		if (user != null) {
			// The decrypted password is also set on the User that becomes the principal. The
			// username is passed as the realm name.
			user.setPassword(EncryptUtils.desDecode(user.getPassword2(), EncryptUtils.md5(user.getUsername())));
			return new SimpleAuthenticationInfo(user, user.getPassword(), user.getUsername());
		} else {
			// No matching user, for either lookup, ends the attempt with UnknownAccountException.
			throw new UnknownAccountException();
		}
	}

	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		return doMyGetAuthorizationInfo(principals);
	}

	/**
	 * Each non-empty role name and role code is added as a role, and each non-empty menu
	 * permission as a permission. The sets in SimpleAuthorizationInfo drop duplicates.
	 */
	public AuthorizationInfo doMyGetAuthorizationInfo(PrincipalCollection principals) {
		RoleService roleService = SpringUtils.getBean(RoleService.class);
		User user = (User) getAvailablePrincipal(principals);
		SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();

		List<Role> roles = roleService.getRoleListByUserId(user.getId());
		for (Role role : roles) {
			if (!StringUtils.isEmpty(role.getName())) {
				info.addRole(role.getName());
			}
			if (!StringUtils.isEmpty(role.getRole())) {
				info.addRole(role.getRole());
			}
		}

		MenuService menuService = SpringUtils.getBean(MenuService.class);
		List<Menu> menuList = menuService.getMenuListByUserId(user.getId());
		for (Menu menu : menuList) {
			if (!StringUtils.isEmpty(menu.getPermission())) {
				info.addStringPermission(menu.getPermission());
				System.out.println("Permission(" + user.getUsername() + ")==>" + menu.getPermission());
			}
		}

		// Kept in the session under "authInfo" as well as being returned to Shiro.
		UserUtils.setSession("authInfo", info);
		return info;
	}

}
