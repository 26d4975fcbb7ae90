/*
 * Runs once at startup to sync database tables, load caches and announce the service. It takes the
 * class of every bean carrying JeeeTable, turns each JeeeCol field of that class and of its direct
 * superclass into a map of strings, and hands the combined list to MySqlUtils.synTable. It then
 * clears and reloads the constant and dictionary caches, stores the configured name in Redis, sets
 * STARTED_TIME and makes the first registryServer call. HeartTask reads STARTED_TIME, so it must
 * be set before that call.
 */
package net.renrotor.jeee.admin.interceptor;

import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.renrotor.jeee.admin.config.JeeeProperty;
import net.renrotor.jeee.admin.job.HeartTask;
import net.renrotor.jeee.admin.util.CacheUtils;
import net.renrotor.jeee.admin.util.ConstUtils;
import net.renrotor.jeee.admin.util.DictUtils;
import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.util.MySqlUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * 项目启动类
 *
 */
@Component
public class AdminApplicationRunner implements ApplicationRunner {
	/**
	 * Stays null until run has finished scanning and loading caches. HeartTask.registryServer
	 * returns without posting while it is null, so the 30-second job sends nothing before startup
	 * completes.
	 */
	public static Date STARTED_TIME = null;

	@Autowired
	JeeeProperty jeeeProperty;
	@Autowired
	private Environment env;

	@Autowired
	private ConfigurableListableBeanFactory configurableListableBeanFactory;


	@Override
	public void run(ApplicationArguments args) throws Exception {
		// getBeansWithAnnotation returns bean instances keyed by bean name, so the runtime class
		// of each instance is collected here.
		List<Class<?>> jeeeTables = new ArrayList<>();

		//扫描解析实体
		Map<String, Object> map = configurableListableBeanFactory.getBeansWithAnnotation(JeeeTable.class);
		for (String key : map.keySet()) {
			jeeeTables.add(map.get(key).getClass());
		}
		scanEntity(jeeeTables);

		//加载缓存
		ConstUtils.clearCache();
		ConstUtils.loadConst();
		DictUtils.clearCache();
		DictUtils.loadDict();

		DictUtils.loadTable(jeeeProperty.getDicts());
		DictUtils.loadTableCustom(jeeeProperty.getDictsByCustom());

		// Stored under the key "name".
		CacheUtils.Redis().set("name", jeeeProperty.getName());


		System.out.println("");
		System.out.println("=====================================");
		System.out.println("Hello World! 同志们,项目启动起来了!!!");

		// Set just before the first registration, because registryServer returns early while this
		// is null.
		STARTED_TIME = new Date();
		HeartTask.registryServer(env);
	}

	/**
	 * Builds one map per JeeeCol field across all tables, and each map carries its own table name,
	 * so synTable gets a single flat list. Every value is a string: a column with length 32 and
	 * nullable true gives "32" and "true".
	 */
	private void scanEntity(List<Class<?>> jeeeTables) {
		System.out.println("======开始同步数据库结构======");
		List<Map<String, String>> tableFields = new ArrayList<>();
		JeeeTable tb = null;
		for (Class<?> cls : jeeeTables) {
			// The annotation is checked again on the class itself, and classes without it are
			// skipped.
			if (cls.isAnnotationPresent(JeeeTable.class)) {
				tb = cls.getAnnotation(JeeeTable.class);

				List<Field> fields = new ArrayList<>();
				fields.addAll(Lists.newArrayList(cls.getDeclaredFields()));
				// Only the direct superclass adds fields, not ancestors above it. Own fields come
				// first, then inherited ones.
				fields.addAll(Lists.newArrayList(cls.getSuperclass().getDeclaredFields()));

				for (Field field : fields) {
					if (field.isAnnotationPresent(JeeeCol.class)) {
						// LinkedHashMap keeps the keys in the order they are put.
						Map<String, String> info = new LinkedHashMap<>();
						JeeeCol col = field.getAnnotation(JeeeCol.class);

						info.put("table", tb.value());
						info.put("name", field.getName());
						// Holds the fully qualified type name, such as "java.lang.String", or the
						// bare name of a primitive, such as "int".
						info.put("type", field.getType().getName());
						info.put("length", String.valueOf(col.length()));
						info.put("scale", String.valueOf(col.scale()));
						info.put("memo", col.memo());
						info.put("defaultValue", col.defaultValue());
						info.put("nullable", String.valueOf(col.nullable()));
						info.put("ddl", col.ddl());

						tableFields.add(info);
					}
				}
			}
		}
		MySqlUtils.synTable(tableFields);
		System.out.println("======同步数据库结构完成======");
	}

}
