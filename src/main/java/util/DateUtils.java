package util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

/**
 * 功能: 日期工具
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * 是否是今天 (本地时区)
     *
     * @param timeMillis 时间 (毫秒)
     * @return true 是, false 否
     */
    public static boolean isToday(long timeMillis) {
        ZoneId zone = ZoneId.systemDefault();
        return Instant.ofEpochMilli(timeMillis).atZone(zone).toLocalDate().equals(LocalDate.now(zone));
    }
}
