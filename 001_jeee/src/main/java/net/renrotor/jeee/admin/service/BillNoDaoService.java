/*
 * Generates sequential bill numbers from a per-key counter kept in the database. makeBillNo builds
 * the key from a prefix and, optionally, the current date, reads the next number with getNo,
 * raises the stored counter with addNo and left-pads the number. It runs in its own new
 * transaction, so the counter increment commits independently of any caller's transaction.
 */
package net.renrotor.jeee.admin.service;

import java.util.Date;
import java.util.Map;

import net.renrotor.jeee.admin.dao.BillNoDao;
import net.renrotor.jeee.core.common.JeeeFoundation;
import net.renrotor.jeee.core.util.DateUtils;
import net.renrotor.jeee.core.util.ID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * BillNo数据库事务类
 *
 * 这个类提供了一个makeBillNo 做方法。所有不对外的，都是内部使用的。
 * 对外请使用BillNoService。
 * 请勿直接使用本类
 **/
@Service
@Transactional
public class BillNoDaoService extends JeeeFoundation {


    @Autowired
    private BillNoDao billNoDao;

    /**
     * 获得编号,需要自动+1
     * 内部使用，对外请使用BillNoService
     */
    public Long getNo(String key) {
        // For a key with no row yet, the row is created at 0 and 1 is returned. addNo then raises
        // the row to 1, so the next call for that key gets 2.
        Map<String, Object> map = billNoDao.findOne(key);
        //没有数据，插入0
        if (map == null) {
            billNoDao.insert(ID.uuid(),key,0);
            return 1L;
        }

        // The number handed out is the stored count plus one; the row itself changes only through
        // addNo.
        Long no = Long.parseLong(String.valueOf(map.get("count")));


        Long old=no;
        no=no+1;

        return no;
    }

    /**
     * 单数字自动+1
     * 内部使用，对外请使用BillNoService
     */
    public void addNo(String key){
        billNoDao.addNo(key);
    }

    /**
     * 往字符串拼上字符数量指定的数字
     * 内部使用。
     */
    public String fullChar(Object str, char ch, int length) {
        // Pads on the left until the length is reached; longer input is kept whole. For example, 7
        // with '0' and 4 gives 0007, while 12345 stays 12345.
        StringBuilder sb = new StringBuilder(String.valueOf(str));
        while (sb.length() < length) {
            sb.insert(0, ch);
        }
        return sb.toString();
    }

    /**
     * 生成单号
     * 内部使用，对外请使用BillNoService
     * @param code 前缀
     * @param dateFmt 日期格式
     * @param fullChar 填充字符
     * @param numLength 数字长度
     * @return 业务单号
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public String makeBillNo(String code,
                             String dateFmt,
                             char fullChar,
                             int numLength) {
        String key = code;
        if (isNotEmpty(dateFmt)) {
            // The date becomes part of the key, so each period has its own counter; with yyyyMM
            // the count restarts every month.
            key += (DateUtils.getSimpleDateFormat(dateFmt).format(new Date()));
        }
        Long no = getNo(key);
        //数字自动+1
        addNo(key);

        // For example, code PO with yyyyMM, '0' and 4 gives, on the first call of a month, PO plus
        // the six date digits plus 0001.
        return key + fullChar(no, fullChar, numLength);
    }


}
