/*
 * A Shiro web session manager that resolves the session id from a token before falling back to the
 * parent's cookie lookup. Redis key "login:token:<token>" maps a token to a session id, and
 * "shiro:session:<id>" must exist for the token to count. A token from the Authorization header is
 * rotated: a new key is written with the session timeout and the old one is cut to 180 seconds. A
 * token from the request parameter is not rotated; instead its session id is set as a JSESSIONID
 * cookie. onStart writes the configured session cookie only when no valid token resolves.
 */
package net.renrotor.jeee.admin.secutity;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.renrotor.jeee.admin.config.ShiroConfig;
import net.renrotor.jeee.admin.util.CacheUtils;
import net.renrotor.jeee.admin.util.UserUtils;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.mgt.SessionContext;
import org.apache.shiro.session.mgt.SessionKey;
import org.apache.shiro.web.servlet.Cookie;
import org.apache.shiro.web.servlet.ShiroHttpServletRequest;
import org.apache.shiro.web.servlet.SimpleCookie;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.apache.shiro.web.util.WebUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JeeeSessionManager extends DefaultWebSessionManager {
	/**
	 * The logger uses DefaultWebSessionManager's class, so entries appear under the parent's
	 * category.
	 */
	private static final Logger log = LoggerFactory.getLogger(DefaultWebSessionManager.class);
	private static final String AUTH = "Authorization";

	/**
	 * 获取token
	 *
	 * @param request  请求
	 * @param response 响应
	 * @return token
	 */
	private String getToken(HttpServletRequest request, HttpServletResponse response) {
		String token = request.getHeader(AUTH);
		String sessionId = null;

		if (token == null || token.length() == 0) {
			token = request.getParameter(AUTH);
			sessionId = CacheUtils.Redis().get("login:token:" + token, null);
			storeToken(sessionId, request, response);
		}

		//如果获取不到sessionId，则按token再查一次
		if (sessionId == null || sessionId.length() == 0) {
			sessionId = CacheUtils.Redis().get("login:token:" + token, null);
		}

		//检测session在redis里面是否存在，不存在则删除token
		if (!CacheUtils.Redis().exists("shiro:session:" + sessionId)) {
			CacheUtils.Redis().del(new String[]{"login:token:" + token});
			token = null;
		}

		return token;
	}

	/**
	 * One field per manager instance, shared by all requests. It holds the last header token that
	 * was renewed, so the same token is not renewed again on the next lookup.
	 */
	private String lastToken = null;

	@Override
	public Serializable getSessionId(SessionKey key) {
		Serializable id = null;
		HttpServletRequest request = (HttpServletRequest) WebUtils.getRequest(key);
		HttpServletResponse response = (HttpServletResponse) WebUtils.getResponse(key);

		String token = getToken(request, response);
		if (token != null && token.length() > 0) {
			id = CacheUtils.Redis().get("login:token:" + token, null);
			if (id != null && request.getHeader(AUTH) != null && !token.equals(lastToken)) {
				String newToken = UserUtils.makeToken(token + id.toString());
				//自动续命
				CacheUtils.Redis().set("login:token:" + newToken, id.toString(), ShiroConfig.SESSION_TIMEOUT.intValue());
				// The old token stays valid for 180 more seconds, so requests already sent with it
				// still resolve.
				CacheUtils.Redis().expire("login:token:" + token, 180);
				response.setHeader(AUTH, newToken);
				lastToken = token;
			}
		}

		if (id == null) {
			// With no usable token, the parent's usual session id lookup decides.
			id = super.getSessionId(key);
		}

		return id;
	}

	@Override
	protected void onStart(Session session, SessionContext context) {
		if (!WebUtils.isHttp(context)) {
			String msg = "SessionContext argument is not HTTP compatible or does not have an HTTP request/response " +
					"pair. No session ID cookie will be set.";
			log.debug(msg);
			return;
		}
		HttpServletRequest request = WebUtils.getHttpRequest(context);
		HttpServletResponse response = WebUtils.getHttpResponse(context);

		if (isSessionIdCookieEnabled()) {
			Serializable sessionId = session.getId();
			// This call repeats getToken's effects: it can set a cookie and delete a stale token
			// key.
			if (this.getToken(request, response) == null) {
				storeSessionId(sessionId, request, response);
			}
		} else {
			log.debug("Session ID cookie is disabled.  No cookie has been set for new session with id {}", session.getId());
		}

		// Removing the id source and flagging the session as new marks this request as the one
		// that created the session.
		request.removeAttribute(ShiroHttpServletRequest.REFERENCED_SESSION_ID_SOURCE);
		request.setAttribute(ShiroHttpServletRequest.REFERENCED_SESSION_IS_NEW, Boolean.TRUE);
	}

	//覆盖写session_id
	private void storeSessionId(Serializable currentId, HttpServletRequest request, HttpServletResponse response) {
		if (currentId == null) {
			String msg = "sessionId cannot be null when persisting for subsequent requests.";
			throw new IllegalArgumentException(msg);
		}
		Cookie template = getSessionIdCookie();
		Cookie cookie = new SimpleCookie(template);
		String idString = currentId.toString();
		cookie.setValue(idString);
		cookie.saveTo(request, response);
		log.trace("Set session ID cookie for session with id {}", idString);
	}

	/**
	 * getToken passes the session id here. It is written under the fixed name JSESSIONID. Max age
	 * -1 makes it a browser-session cookie, and HttpOnly keeps scripts from reading it. A null or
	 * empty value writes nothing.
	 */
	private void storeToken(String token, HttpServletRequest request, HttpServletResponse response) {
		if (token == null || token.length() == 0) {
			return;
		}
		Cookie cookie = new SimpleCookie("JSESSIONID");
		cookie.setValue(token);
		cookie.setHttpOnly(true);
		cookie.setMaxAge(-1);
		cookie.saveTo(request, response);
	}

}
