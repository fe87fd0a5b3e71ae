package util;

/**
 * 功能: 字符串工具
 */
public final class StringEnvoy {

    private StringEnvoy() {
    }

    /**
     * 是否为空
     *
     * @param str 字符串
     * @return true 为 null 或 "", false 否
     */
    public static boolean isEmpty(String str) {
        return null == str || str.isEmpty();
    }

    /**
     * 是否不为空
     *
     * @param str 字符串
     * @return true 不为空, false 为空
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
