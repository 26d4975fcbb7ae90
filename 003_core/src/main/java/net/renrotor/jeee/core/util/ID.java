/*
 * Makes ids from a 27-character random hex prefix, reused for up to 30 seconds, plus a 5-digit
 * counter; UUID() returns a full 32-character hex UUID.
 */
package net.renrotor.jeee.core.util;

import java.util.UUID;

import org.springframework.util.StringUtils;

/**
 * 主键ID生成器.
 */
public class ID {
    private static long index = 0;
    private static long time = 0;
    private static String uuid = "";

    /**
     * 获取一个唯一id
     *
     * @return id
     */
    public synchronized static String uuid() {
        long t = System.currentTimeMillis();
        if (t - time > 30000 || StringUtils.isEmpty(uuid)) {//超过30秒或id为空时重新生成
            uuid = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 27);
            time = t;
            index = 0;
        }
        index += 1;

        // Left-pads the counter and keeps the last five digits: index 12 gives "00012", making a
        // 32-character id.
        String i = "000000" + index;
        i = i.substring(i.length() - 5, i.length());
        return uuid + i;
    }

    public static String UUID() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }
}
