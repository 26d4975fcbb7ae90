package net.renrotor.jeee.admin.dao;

import net.renrotor.jeee.admin.entity.NotifyRecord;
import net.renrotor.jeee.core.common.JeeeDao;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

/**
 * 系统公告收件人
 */
public interface NotifyRecordDao extends JeeeDao<NotifyRecord> {

    /**
     * 单个修改为已阅读
      */
    @Update(" update sys_notify_record set read_date = sysdate() ,read_flag = 1  where notify_id = #{notifyId} and user_id = #{userId} and del = 0 ")
    void tagHaveRead(@Param("notifyId") String notifyId,@Param("userId")  String userId);

}
