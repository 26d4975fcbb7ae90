/*
 * Mapper for TestItem, found through the @MapperScan on CoreTestApp.
 */
package net.renrotor.jeee.core.test;

import net.renrotor.jeee.core.common.JeeeDao;

public interface TestItemDao extends JeeeDao<TestItem> {
}
