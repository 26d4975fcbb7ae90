/*
 * A Shiro realm that authenticates from the user table and builds role and permission data from
 * the role and menu services. Authentication looks the user up by username, decrypts the stored
 * password2 with the MD5 of the username as key, and returns it for Shiro's credentials matcher to
 * compare. Authorization adds each role's name and role code as roles, and each menu's permission
 * string as a permission, then stores the result in the session. A static main runs a standalone
 * LDAP simple bind and attribute read; no realm method calls it.
 */
package net.renrotor.jeee.admin.secutity;

import java.util.Hashtable;
import java.util.List;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import net.renrotor.jeee.admin.entity.Menu;
import net.renrotor.jeee.admin.entity.Role;
import net.renrotor.jeee.admin.entity.User;
import net.renrotor.jeee.admin.service.MenuService;
import net.renrotor.jeee.admin.service.RoleService;
import net.renrotor.jeee.admin.service.UserService;
import net.renrotor.jeee.admin.util.UserUtils;
import net.renrotor.jeee.core.util.EncryptUtils;
import net.renrotor.jeee.core.util.SpringUtils;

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

public class ActiveDirectoryRealm extends AuthorizingRealm {

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authcToken) {
		UserService userService = SpringUtils.getBean(UserService.class);
		UsernamePasswordToken token = (UsernamePasswordToken) authcToken;

		String username = token.getUsername();
		User user = userService.getByUsername(username);

		if (user != null) {
			// The decrypted value is also written onto the User that becomes the principal.
			user.setPassword(EncryptUtils.desDecode(user.getPassword2(), EncryptUtils.md5(user.getUsername())));
			// The third argument is Shiro's realm name, filled here with the username.
			return new SimpleAuthenticationInfo(user, user.getPassword(), user.getUsername());
		} else {
			// An unknown username ends the login attempt with UnknownAccountException.
			throw new UnknownAccountException();
		}
	}

	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		// Delegates to the public method so the same info can be built outside Shiro's cached
		// lookup.
		return doMyGetAuthorizationInfo(principals);
	}

	/**
	 * Both role.getName() and role.getRole() count as roles, so either string passes a role check.
	 * Null or empty values are skipped. SimpleAuthorizationInfo keeps roles and permissions in
	 * sets, so duplicates collapse.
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

		// The built info is also kept in the session under "authInfo".
		UserUtils.setSession("authInfo", info);
		return info;
	}

	public static void main(String[] args) {
		String userName = "user01";
		String password = "<password>";

		// Host and port can be overridden with the system properties ad.host and ad.port. The port
		// defaults to 389.
		String host = System.getProperty("ad.host", "192.168.84.128");
		String domain = "@corp.example";
		String port = System.getProperty("ad.port", "389");
		String url = new String("ldap://" + host + ":" + port);

		String user;
		// indexOf > 0 only matches the domain after at least one character. "user01" has no match,
		// so it becomes "user01" followed by the domain.
		if (userName.indexOf(domain) > 0) {
			user = userName;
		} else {
			user = userName + domain;
		}
		Hashtable env = new Hashtable();
		DirContext ctx = null;

		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, user);
		env.put(Context.SECURITY_CREDENTIALS, password);
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, url);

		try {
			// Building InitialDirContext performs the bind. Bad credentials raise
			// AuthenticationException and an unreachable server raises CommunicationException.
			// Both are caught before the general Exception because they are its subclasses.
			ctx = new InitialDirContext(env);
			System.out.println("身份验证成功!");
			Attributes attributes = ctx.getAttributes("CN=jdoe,DC=corp,DC=example");
			System.out.println(attributes);
		} catch (AuthenticationException e) {
			System.out.println("身份验证失败!");
			e.printStackTrace();
		} catch (CommunicationException e) {
			System.out.println("AD域连接失败!");
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("身份验证未知异常!");
			e.printStackTrace();
		} finally {
			// Closes the context whether or not the bind succeeded. An error during close is only
			// printed.
			if (null != ctx) {
				try {
					ctx.close();
					ctx = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
