package net.renrotor.jeee.core.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON工具类
 */
public class JsonUtils {

	/**
	 * Assigned once in the static block and always a JacksonDelegate here, so the null checks in
	 * toJson and decode never fire.
	 */
	private static final JsonDelegate DELEGATE;

	/**
	 * 初始化,链接依赖库
	 */
	static {

		JsonDelegate delegateToUse = null;

		delegateToUse = new JacksonDelegate();

		DELEGATE = delegateToUse;
	}

	/**
	 * Jackson的实现
	 */
	private static class JacksonDelegate implements JsonDelegate {

		@Override
		public String toJson(Object object) {
			// A new ObjectMapper is built per call. Checked Jackson exceptions are rethrown
			// wrapped in RuntimeException, so callers need no throws clause.
			ObjectMapper objectMapper = new ObjectMapper();
			try {
				return objectMapper.writeValueAsString(object);
			} catch (JsonProcessingException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public <T> T decode(String jsonString, Class<T> valueType) {
			// Same pattern as toJson. Parse or mapping errors surface as an unchecked
			// RuntimeException.
			ObjectMapper objectMapper = new ObjectMapper();
			try {
				return objectMapper.readValue(jsonString, valueType);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * 定义接口
	 */
	private interface JsonDelegate {

		/**
		 * JavaBean转json
		 *
		 * @param object 任意对象 int 或者string 都可以转化成功
		 * @return json字符串
		 */
		String toJson(Object object);

		/**
		 * json字符串转bean
		 *
		 * @param jsonString json字符串
		 * @param valueType  返回类型
		 * @param <T>        类型
		 * @return 需要的类型
		 */
		<T> T decode(String jsonString, Class<T> valueType);
	}

	/**
	 * JavaBean转json
	 *
	 * @param object 任意对象 int 或者string 都可以转化成功
	 * @return json字符串
	 */
	public static String toJson(Object object) {
		if (DELEGATE == null) {
			throw new RuntimeException("Jackson, Fastjson and JsonKit are not supported");
		}
		return DELEGATE.toJson(object);
	}

	/**
	 * json字符串转bean
	 *
	 * @param jsonString json字符串
	 * @param valueType  返回类型
	 * @param <T>        类型
	 * @return 需要的类型
	 */
	public static <T> T decode(String jsonString, Class<T> valueType) {
		if (DELEGATE == null) {
			throw new RuntimeException("Jackson, Fastjson and JsonKit are not supported");
		}
		return DELEGATE.decode(jsonString, valueType);
	}
}
