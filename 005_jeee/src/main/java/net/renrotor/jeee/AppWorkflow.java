package net.renrotor.jeee;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;

/**
 * 流程引擎
 *
 */

@SpringBootApplication
@ComponentScan("net.renrotor")
public class AppWorkflow {

    /**
     * 主方法
     */
    public static void main(String[] args) {
        // Component scan covers all of net.renrotor, so beans outside net.renrotor.jeee are
        // registered too.
        SpringApplication.run(AppWorkflow.class, args);
    }
}
