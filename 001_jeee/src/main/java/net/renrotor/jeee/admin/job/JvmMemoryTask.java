/*
 * Every 5 seconds, if jeee.jvm-memory is "true" (any case), saves a heap sample of max, free and
 * total memory in megabytes and trims old samples. The static lastDate marks the last pruning. The
 * first enabled tick only loads it from the service's first stored date. Once the difference
 * between lastDate and now exceeds 6 * 86400, rows older than five days are deleted and lastDate
 * is reset.
 */
package net.renrotor.jeee.admin.job;

import java.util.Date;

import net.renrotor.jeee.admin.entity.JvmMemory;
import net.renrotor.jeee.admin.service.JvmMemoryService;
import net.renrotor.jeee.core.util.DateUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@Configuration
@EnableScheduling
public class JvmMemoryTask {
	@Autowired
	JvmMemoryService jvmMemoryService;
	@Autowired
	private Environment env;

	/**
	 * Static, so it is shared by every instance of this class and lives for the life of the JVM.
	 */
	private static Date lastDate = null;

	@Scheduled(cron = "0/5 * * * * ?")
	private void configureTasks() {
		// The literal comes first, so a missing property gives false and the tick returns.
		if (!"true".equalsIgnoreCase(env.getProperty("jeee.jvm-memory"))) {
			return;
		}

		long max = Runtime.getRuntime().maxMemory();
		long free = Runtime.getRuntime().freeMemory();
		long total = Runtime.getRuntime().totalMemory();
		JvmMemory memory = new JvmMemory();
		memory.setDate(new Date());
		// Integer division truncates: 1,073,741,824 bytes becomes 1024, and 1,500,000 bytes
		// becomes 1.
		memory.setMax(max / 1024 / 1024);
		memory.setFree(free / 1024 / 1024);
		memory.setTotal(total / 1024 / 1024);

		try {
			jvmMemoryService.save(memory);
			if (lastDate == null) {
				// If getFirstDate returns null, the next tick takes this branch again and no
				// pruning happens.
				lastDate = jvmMemoryService.getFirstDate();
			} else {
				long t = DateUtils.diff(lastDate, new Date());
				if (t > 6 * 86400) {
					lastDate = new Date();
					// 86400L * 5 * 1000 is 432,000,000 ms, five days before now. The gap between
					// the six-day trigger and the five-day cutoff keeps about five days of samples
					// after each prune.
					Date date = new Date(System.currentTimeMillis() - ((86400L * 5) * 1000));
					jvmMemoryService.deleteByDate(date);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
