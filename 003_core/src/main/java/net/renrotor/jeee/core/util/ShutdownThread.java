/*
 * Waits 500 ms, even if interrupted, then closes the Spring context and exits the JVM.
 */
package net.renrotor.jeee.core.util;

/**
 * 关闭springboot的线程
 */
class ShutdownThread extends Thread {
	@Override
	public void run() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		SpringUtils.getContext().close();
		System.exit(0);
	}
}
