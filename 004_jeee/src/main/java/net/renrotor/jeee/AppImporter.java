package net.renrotor.jeee;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;

/**
 * 数据导入工具入口
 *
 */
@SpringBootApplication
@ComponentScan(basePackages = {"net.renrotor"})
public class AppImporter {
    /**
     * 启动程序
     *
     * @param args 参数
     */
    public static void main(String[] args) {
        // Beans come from all of net.renrotor, not just net.renrotor.jeee, per the wider component
        // scan.
        SpringApplication.run(AppImporter.class, args);
    }
}
