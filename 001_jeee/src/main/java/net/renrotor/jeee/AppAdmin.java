package net.renrotor.jeee;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;

/**
 * Component scanning covers all of net.renrotor, not only this class's own package.
 */
@SpringBootApplication
@ComponentScan("net.renrotor")
public class AppAdmin {

    public static void main(String[] args) {
        SpringApplication.run(AppAdmin.class, args);
    }
}
