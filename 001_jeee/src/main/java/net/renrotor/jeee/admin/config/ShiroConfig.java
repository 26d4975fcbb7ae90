/*
 * Wires Shiro around sessions kept in Redis. The Redis connection comes from the spring.redis.*
 * values, with defaults for each. redisSessionDAO builds the store, securityManager puts it into a
 * JeeeSessionManager with a JeeeShiroRealm, and both the filter and the annotation advisor share
 * that manager. SESSION_TIMEOUT feeds both the Redis expiry and the session timeout, and these
 * beans read it only when they are built.
 */
package net.renrotor.jeee.admin.config;

import java.util.LinkedHashMap;
import java.util.Map;

import net.renrotor.jeee.admin.secutity.JeeeSessionManager;
import net.renrotor.jeee.admin.secutity.JeeeShiroRealm;

import org.apache.shiro.spring.LifecycleBeanPostProcessor;
import org.apache.shiro.spring.security.interceptor.AuthorizationAttributeSourceAdvisor;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.crazycake.shiro.RedisManager;
import org.crazycake.shiro.RedisSessionDAO;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Shiro配置：会话存于Redis（shiro:session:前缀），登录验证由 @RequiresAuthentication 完成
 */
@Configuration
public class ShiroConfig {

    /**
     * 会话超时（秒）
     */
    public static Integer SESSION_TIMEOUT = 3600;

    @Value("${spring.redis.host:127.0.0.1}")
    private String redisHost;
    @Value("${spring.redis.port:6379}")
    private Integer redisPort;
    @Value("${spring.redis.password:}")
    private String redisPass;
    @Value("${spring.redis.database:0}")
    private Integer database;

    /**
     * A static bean method lets Spring create this post-processor without first creating the
     * configuration class itself.
     */
    @Bean
    public static LifecycleBeanPostProcessor lifecycleBeanPostProcessor() {
        return new LifecycleBeanPostProcessor();
    }

    @Bean
    public RedisSessionDAO redisSessionDAO() {
        RedisManager redisManager = new RedisManager();
        redisManager.setHost(redisHost + ":" + redisPort);
        // The default password is the empty string, and then no password is set on the connection.
        if (!redisPass.isEmpty()) {
            redisManager.setPassword(redisPass);
        }
        redisManager.setDatabase(database);

        RedisSessionDAO sessionDAO = new RedisSessionDAO();
        sessionDAO.setRedisManager(redisManager);
        // Expiry is in seconds, so the default keeps a stored session for 3600 s after it is
        // written.
        sessionDAO.setExpire(SESSION_TIMEOUT);
        return sessionDAO;
    }

    @Bean
    public DefaultWebSecurityManager securityManager(RedisSessionDAO redisSessionDAO) {
        JeeeSessionManager sessionManager = new JeeeSessionManager();
        sessionManager.setSessionDAO(redisSessionDAO);
        // The session manager wants milliseconds: 3600 * 1000L = 3,600,000. The L makes the
        // product a long.
        sessionManager.setGlobalSessionTimeout(SESSION_TIMEOUT * 1000L);
        // Turning off URL rewriting keeps the session id out of links, so it travels only in the
        // cookie.
        sessionManager.setSessionIdUrlRewritingEnabled(false);

        DefaultWebSecurityManager securityManager = new DefaultWebSecurityManager(new JeeeShiroRealm());
        securityManager.setSessionManager(sessionManager);
        return securityManager;
    }

    /**
     * 所有请求都经过Shiro以取得当前用户；需要登录的页面和接口带 @RequiresAuthentication，
     * 未登录时页面转到 /timeout，ajax 返回 401（GlobalExceptionHandler）
     */
    @Bean
    public ShiroFilterFactoryBean shiroFilter(DefaultWebSecurityManager securityManager) {
        ShiroFilterFactoryBean factory = new ShiroFilterFactoryBean();
        factory.setSecurityManager(securityManager);
        factory.setLoginUrl("/login");
        Map<String, String> chain = new LinkedHashMap<>();
        // The one entry maps every path to anon, so the filter itself blocks nothing. Only the
        // annotations that the advisor below handles require a login.
        chain.put("/**", "anon");
        factory.setFilterChainDefinitionMap(chain);
        return factory;
    }

    /**
     * Makes Shiro annotations on Spring beans take effect, and checks them against the same
     * security manager that the filter uses.
     */
    @Bean
    public AuthorizationAttributeSourceAdvisor authorizationAttributeSourceAdvisor(DefaultWebSecurityManager securityManager) {
        AuthorizationAttributeSourceAdvisor advisor = new AuthorizationAttributeSourceAdvisor();
        advisor.setSecurityManager(securityManager);
        return advisor;
    }

    public String getRedisHost() {
        return redisHost;
    }

    public Integer getRedisPort() {
        return redisPort;
    }

    public String getRedisPass() {
        return redisPass;
    }

    public Integer getDatabase() {
        return database;
    }
}
