package json;

import com.google.gson.Gson;

/**
 * 功能: Json 与对象互转 (交由 Gson 处理)
 */
public final class JsonEnvoy {

    private static final Gson sGson = new Gson();

    private JsonEnvoy() {
    }

    /**
     * 对象转 Json
     *
     * @param object 源对象
     * @return 返回 Json 字符串
     */
    public static String toJson(Object object) {
        return sGson.toJson(object);
    }

    /**
     * Json 转对象
     *
     * @param clx  目标类型
     * @param json Json 字符串
     * @param <T>  目标类型
     * @return 返回目标对象
     */
    public static <T> T toEntity(Class<T> clx, String json) {
        return sGson.fromJson(json, clx);
    }
}
