/*
 * Posts a JSON heartbeat every 30 seconds to a navigation server named by jeee.hao123.server, and
 * can post a logout for the same server. The heartbeat carries the name, URL, formatted start time
 * and a Redis "view" value. Both methods read their settings from the Environment on each call and
 * return silently when the server property is missing or empty. Any exception is printed and
 * swallowed, so neither the scheduler nor the startup runner sees a failure.
 */
package net.renrotor.jeee.admin.job;

import java.util.HashMap;
import java.util.Map;

import net.dongliu.requests.Requests;
import net.renrotor.jeee.admin.interceptor.AdminApplicationRunner;
import net.renrotor.jeee.admin.util.CacheUtils;
import net.renrotor.jeee.core.util.DateUtils;
import net.renrotor.jeee.core.util.JsonUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@Configuration
@EnableScheduling
public class HeartTask {
	@Autowired
	private Environment env;

	/**
	 * Spring cron fields start with seconds, so "0/30" fires at second 0 and second 30 of every
	 * minute.
	 */
	@Scheduled(cron = "0/30 * * * * ?")
	private void configureTasks() {
		registryServer(env);
	}

	/**
	 * 注册服务到导航页
	 *
	 * @param env env
	 */
	public static void registryServer(Environment env) {
		try {
			// STARTED_TIME is set at the end of AdminApplicationRunner.run, so scheduled ticks
			// before that post nothing.
			if (AdminApplicationRunner.STARTED_TIME == null) {
				return;
			}
			String name = env.getProperty("jeee.name");
			String url = env.getProperty("jeee.hao123.url");
			String date = DateUtils.parseDate(AdminApplicationRunner.STARTED_TIME);
			String server = env.getProperty("jeee.hao123.server");

			// A missing or empty server disables registration. Name and URL may still be null and
			// are sent as they are.
			if (server == null || server.length() <= 0) {
				return;
			}

			Map<String, String> map = new HashMap<>();
			map.put("name", name);
			map.put("url", url);
			map.put("date", date);
			// Falls back to "-" when Redis has no "view" value.
			map.put("view", CacheUtils.Redis().get("view", "-"));
			Map<String, String> header = new HashMap<>();
			header.put("Content-Type", "application/json");
			// The response body is read to text and then discarded.
			Requests.post(server).headers(header).body(JsonUtils.toJson(map)).send().readToText();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注销服务到导航页
	 *
	 * @param env env
	 */
	public static void logoutServer(Environment env) {
		// Unlike registryServer, this does not depend on STARTED_TIME. It sends only the URL, to
		// the server address with "?logout=true" appended.
		try {
			String url = env.getProperty("jeee.hao123.url");
			String server = env.getProperty("jeee.hao123.server");

			if (server == null || server.length() <= 0) {
				return;
			}

			Map<String, String> map = new HashMap<>();
			map.put("url", url);
			Map<String, String> header = new HashMap<>();
			header.put("Content-Type", "application/json");
			Requests.post(server + "?logout=true").headers(header).body(JsonUtils.toJson(map)).send().readToText();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
