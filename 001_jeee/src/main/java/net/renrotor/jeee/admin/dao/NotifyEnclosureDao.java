package net.renrotor.jeee.admin.dao;

import java.util.List;

import net.renrotor.jeee.admin.entity.NotifyEnclosure;
import net.renrotor.jeee.core.common.JeeeDao;

import org.apache.ibatis.annotations.Select;

/**
 * 公告附件
 */
public interface NotifyEnclosureDao extends JeeeDao<NotifyEnclosure> {
    /**
     * 通过报销单id查询附件
     * @param expenseId
     * @return
     */
    @Select("SELECT * FROM busi_enclosure WHERE expense_id=#{param1}")
    List<NotifyEnclosure> getByExpenseId(String expenseId);
}
