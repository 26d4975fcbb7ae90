/*
 * Maps one JVM memory sample in sys_jvm_memory, all sizes in MB: the ceiling, the free part and
 * the allocated part.
 */
package net.renrotor.jeee.admin.entity;

import java.util.Date;

import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * <p>JVM内存监控实体（单位MB）</p>
 *
 */
@JeeeTable("sys_jvm_memory")
public class JvmMemory extends BaseJeeeEntity<JvmMemory> {
	private static final long serialVersionUID = 1L;

	//采样时间
	@JeeeCol private Date date;
	//最大内存
	@JeeeCol private Long max;
	//空闲内存
	@JeeeCol private Long free;
	//已分配内存
	@JeeeCol private Long total;

	public JvmMemory() {
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Long getMax() {
		return max;
	}

	public void setMax(Long max) {
		this.max = max;
	}

	/**
	 * Used memory at a sample is total minus free: with total 512 and free 200, 312 MB is in use.
	 * max is the limit that total may grow to.
	 */
	public Long getFree() {
		return free;
	}

	public void setFree(Long free) {
		this.free = free;
	}

	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
	}
}
