package net.renrotor.jeee.admin.dao;

import net.renrotor.jeee.admin.TestAccount;
import net.renrotor.jeee.core.common.JeeeDao;

/**
 * 测试用业务表（test_account），放在 admin.dao 下由已有的 MapperScan 注册
 */
public interface TestAccountDao extends JeeeDao<TestAccount> {
}
