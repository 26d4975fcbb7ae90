package net.renrotor.jeee.admin.service;

import java.util.concurrent.locks.ReentrantLock;

import net.renrotor.jeee.core.common.JeeeFoundation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * BillNo生成业务操作生成单号等
 **/
@Service
public class BillNoService extends JeeeFoundation {

    @Autowired
    private BillNoDaoService billNoDaoService;

    /**
     * 非公平重入锁，串行生成单号
     */
    static final ReentrantLock lock =new ReentrantLock();

    /**
     * 创建业务单号
     *
     * @param type 类型
     * @return 业务单号
     */
    public String makeBillNo(String type) {
        try {
            // One static lock serializes every number request in this JVM, whatever the prefix.
            // Other processes sharing the database are not covered by it.
            lock.lock();
            // The inner call commits its own transaction before returning, so the new count is
            // written before the lock is released and the next holder reads it.
            return billNoDaoService.makeBillNo(type,
                    "yyyyMM",
                    '0',
                    4);
        }finally {
            lock.unlock();
        }
    }

    /**
     * 创建业务单号
     * @param type 类型
     * @param dateFormat 日期格式
     * @param length  长度
     * @return 业务单号
     */
    public String makeBillNo(String type, String dateFormat, Integer length){
        try {
            lock.lock();
            // length is unboxed to int, so a null length throws NullPointerException before any
            // number is drawn.
            return billNoDaoService.makeBillNo(type,
                    dateFormat,
                    '0',
                    length);
        }finally {
            lock.unlock();
        }
    }

    /**
     * 创建业务编码，不带日期，数字8位，计数不会重新开始
     *
     * @param type 类型
     * @return 业务编码
     */
    public String makeYWNo(String type) {
        try {
            lock.lock();
            // A null date format makes the key the bare type, so this counter keeps growing across
            // periods. Numbers longer than 8 digits are not cut.
            return billNoDaoService.makeBillNo(type,
                    null,
                    '0',
                    8);
        }finally {
            lock.unlock();
        }
    }

    /**
     * 创建单号
     * 加锁方式
     *
     * @param code     前缀
     * @param dateFmt  日期格式
     * @param fullChar 填充字符
     * @param numLength 数字长度
     * @return 结果
     */
    public String makeBillNo(String code,
                             String dateFmt,
                             char fullChar,
                             int numLength) {
        try {
            lock.lock();
            return billNoDaoService.makeBillNo(code,dateFmt,fullChar,numLength);
        }finally {
            lock.unlock();
        }
    }

}
