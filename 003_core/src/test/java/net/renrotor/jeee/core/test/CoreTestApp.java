package net.renrotor.jeee.core.test;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 核心库测试用的程序：扫描 net.renrotor.jeee.core 及测试包
 */
@SpringBootApplication(scanBasePackages = "net.renrotor.jeee.core")
@MapperScan(basePackageClasses = TestItemDao.class)
public class CoreTestApp {
}
