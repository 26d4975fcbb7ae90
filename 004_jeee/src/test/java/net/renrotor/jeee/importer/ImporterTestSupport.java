/*
 * Base class for importer tests. It boots AppImporter under the test profile and injects the
 * importer service and its detail service into each subclass instance, so tests call them
 * directly.
 */
package net.renrotor.jeee.importer;

import net.renrotor.jeee.AppImporter;
import net.renrotor.jeee.importer.service.ImporterDetailService;
import net.renrotor.jeee.importer.service.ImporterService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

/**
 * 导入端测试的公共部分：启动 AppImporter（管理端加导入部分），取其中的导入服务
 */
@SpringBootTest(classes = AppImporter.class)
@ActiveProfiles("test")
public abstract class ImporterTestSupport {
    @Autowired
    protected ImporterService importerService;

    @Autowired
    protected ImporterDetailService importerDetailService;
}
