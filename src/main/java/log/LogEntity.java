/*
 * Mutable record of the current log file: a date string, a time in milliseconds, a file name and a
 * sequence number fnTag that starts at 0 and changes only through incFnTag and clearFnTag.
 */
package log;

/**
 * 功能: 日志信息实体 (info.dat 中记录的当前日志文件信息)
 */
public class LogEntity {

    /**
     * 日期
     */
    private String date;

    /**
     * 时间 (毫秒)
     */
    private long time;

    /**
     * 日志文件名
     */
    private String fileName;

    /**
     * 日志文件序号
     */
    private int fnTag = 0;

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFnTag() {
        return fnTag;
    }

    /**
     * 文件序号加一
     *
     * @return 返回新的序号
     */
    public int incFnTag() {
        // Pre-increment, so the first call after a clear returns 1, not 0.
        return ++fnTag;
    }

    /**
     * 文件序号清零
     */
    public void clearFnTag() {
        fnTag = 0;
    }
}
