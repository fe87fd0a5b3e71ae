/*
 * Provides one static logger that prints messages to the console and appends log text to Markdown
 * files, switching between a main and a slave directory. The print family calls android.util.Log
 * through reflection when that class loads, and otherwise writes to System.out or System.err; all
 * of it is gated by the debug flag. initLogSavePath must run first: it normalizes the three
 * directories and loads or creates info.dat, whose JSON form of logEntity records the date,
 * timestamp, base file name and sequence tag. saveLog uses that entity to pick the current file
 * and starts a new one on a new day or after 1 MiB. changeSlaveMode, changeMainMode, compress and
 * the clear methods share logEntity and the directory state, and they lock on the isSlaveMode
 * object.
 */
package log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import json.JsonEnvoy;

import storage.FileHelper;
import storage.ZipFileHelper;

import util.DateUtils;
import util.SpeedReflex;
import util.StringEnvoy;

/**
 * 功能: 日志打印与记录
 */
public final class LogDog {
    /**
     * FORMAT_DATE forms the date part of file names and backs the daily rollover; FORMAT_TIME
     * stamps each entry in crateMd.
     */
    private static final String FORMAT_DATE = "yyyy-MM-dd";
    private static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";
    /**
     * Equals 1,048,576 bytes; saveLog starts a new file only once the current file is strictly
     * larger than this.
     */
    private static final int ONE_M_SIZE = 1024 * 1024;
    //兼容 JUnit 测试打印
    private static final String TAG = "LogDog ";
    /**
     * Console tag prefix for every level except "e", which gets TAG_HEAD_DEC instead.
     */
    private static final String TAG_HEAD_ADD = "[+]";
    private static final String TAG_HEAD_DEC = "[-]";
    /**
     * Name of the JSON state file, kept in whichever directory is active.
     */
    private static final String INFO_FILE_NAME = "info.dat";
    /**
     * Gates only console printing in print; saveLog writes files whatever this holds.
     */
    private static boolean isDebugModel = true;

    /**
     * 主日志路径
     */
    private static String mainPath = null;

    /**
     * 辅日志路径
     */
    private static String slavePath = null;

    /**
     * 压缩日志路径
     */
    private static String compressPath = null;

    /**
     * 日志文件名标记
     */
    private static String fnTag = null;
    //这种能调用接口 (不需要导包)，还能躲避 JUnit 单元测试
    private static Class<?> sCls;

    static {
        // Loading the class by name means no Android import is needed; on a plain JVM such as a
        // JUnit run, forName throws and print falls back to System.out and System.err.
        try {
            sCls = Class.forName("android.util.Log");
        } catch (Exception e) {
            sCls = null;
        }
    }

    /**
     * 是否是辅程
     */
    private static AtomicBoolean isSlaveMode = new AtomicBoolean(false);

    /**
     * 日期格式化
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat(FORMAT_DATE);

    /**
     * Set by initLogSavePath and stays null until then; getFileName returns null while it is null.
     */
    private static LogEntity logEntity; //日志信息

    private LogDog() {
    }

    /**
     * 使用文件内存映射创建信息文件,效率高
     *
     * @param path     目录路径
     * @param fileName 日志文件名
     */
    private static LogEntity crateLogEntityAndFile(String path, String fileName) {
        //创建信息文件
        File file = FileHelper.crateFile(path, fileName);

        // Stays null when FileHelper.crateFile returns null, and initLogSavePath then stores that
        // null as logEntity.
        LogEntity logEntity = null;
        if (null != file) {
            logEntity = new LogEntity();

            //格式化时间
            Date date = new Date();
            // fnTag is read here, so it must be set before the info file is first created; a null
            // fnTag yields the literal prefix "null".
            String currentDate = sDateFormat.format(date);
            logEntity.setDate(currentDate);
            logEntity.setTime(date.getTime());

            // Base name only: with fnTag "app" it is "app_" plus the formatted date, and
            // getFileName later adds "_", the sequence tag and ".md".
            logEntity.setFileName(fnTag + "_" + currentDate);
            //Json信息实体对象
            String json = JsonEnvoy.toJson(logEntity);
            //保存日志文件信息
            FileHelper.writeFileMemMap(file, json.getBytes(), false);
        }
        return logEntity;
    }

    /**
     * 获得日志文件名
     *
     * @return 返回日志文件名
     */
    private static String getFileName() {
        String fileName;
        synchronized (isSlaveMode) {
            // For example, base "app_<date>" with tag 2 gives "app_<date>_2.md". The lock keeps
            // this read consistent with saveLog and changeSlaveMode while they change logEntity.
            fileName = (null != logEntity) ? logEntity.getFileName() + "_" + logEntity.getFnTag() + ".md" : null;
        }
        return fileName;
    }

    /**
     * 设置调试模式
     *
     * @param isDebug 是否是调试模式
     */
    public static void setDebugModel(boolean isDebug) {
        // Affects console output only.
        isDebugModel = isDebug;
    }

    /**
     * 是否是调式模式
     *
     * @return true 是，false 否
     */
    public static boolean isDebugModel() {
        return isDebugModel;
    }

    /**
     * 初始化日志存放路径
     *
     * @param mainPath     主程日志路径
     * @param slavePath    辅程日志路径
     * @param compressPath 压缩日志路径
     */
    public static void initLogSavePath(String mainPath, String slavePath, String compressPath) {

        // A null or empty argument ends initialization with an exception, and no field is changed.
        if (StringEnvoy.isEmpty(mainPath) || StringEnvoy.isEmpty(slavePath) || StringEnvoy.isEmpty(compressPath)) {
            throw new NullPointerException("mainPath or slavePath or compressPath is null !!!");
        }

        // The trailing separator lets later code build paths by plain concatenation, such as
        // mainPath + INFO_FILE_NAME.
        if (!mainPath.endsWith(File.separator)) {
            mainPath = mainPath + File.separator;
        }

        if (!slavePath.endsWith(File.separator)) {
            slavePath = slavePath + File.separator;
        }

        if (!compressPath.endsWith(File.separator)) {
            compressPath = compressPath + File.separator;
        }

        LogDog.mainPath = mainPath;
        LogDog.slavePath = slavePath;
        LogDog.compressPath = compressPath;

        //从文件中读取信息,查看是否创建过info文件
        byte[] data = FileHelper.readFileMemMap(LogDog.mainPath + INFO_FILE_NAME);
        if (data == null) {
            logEntity = crateLogEntityAndFile(LogDog.mainPath, INFO_FILE_NAME);
        } else {
            // Restoring the saved entity lets a restart keep appending to the same day's numbered
            // file.
            logEntity = JsonEnvoy.toEntity(LogEntity.class, new String(data));
        }
    }

    /**
     * 获得辅程日志路径
     *
     * @return 返回辅程日志路径
     */
    public static String getSlavePath() {
        return slavePath;
    }

    /**
     * 获得主程日志路径
     *
     * @return 返回主程日志路径
     */
    public static String getMainPath() {
        return mainPath;
    }

    /**
     * 获得压缩日志路径
     *
     * @return 返回压缩日志路径
     */
    public static String getCompressPath() {
        return compressPath;
    }

    /**
     * 获得日志文件标记
     *
     * @return 返回日志文件标记
     */
    public static String getFnTag() {
        // fnTag is read only when an entity is created or a new day resets the base name, so a
        // later change shows up at the next rollover.
        return fnTag;
    }

    /**
     * 设置日志文件标记
     *
     * @param fnTag 日志文件标记
     */
    public static void setFnTag(String fnTag) {
        LogDog.fnTag = fnTag;
    }

    /**
     * 切换到主程模式
     */
    public static void changeMainMode() {
        //判断程序是否初始化好
        if (StringEnvoy.isEmpty(mainPath) || StringEnvoy.isEmpty(slavePath)) {
            // Calls made before initLogSavePath are ignored without any error.
            return;
        }
        synchronized (isSlaveMode) {
            // Does nothing unless slave mode is on, so repeated calls are harmless. The flag is
            // cleared after the rename so that saveLog targets mainPath again.
            if (isSlaveMode.get()) {
                FileHelper.rename(slavePath, mainPath);
                isSlaveMode.set(false);
            }
        }
    }

    /**
     * 切换到辅程模式
     */
    public static void changeSlaveMode() {
        //判断程序是否初始化好
        if (StringEnvoy.isEmpty(mainPath) || StringEnvoy.isEmpty(slavePath)) {
            return;
        }
        synchronized (isSlaveMode) {
            //标记的文件序号++
            logEntity.incFnTag();
            String json = JsonEnvoy.toJson(logEntity);
            //复制文件信息到辅程中
            FileHelper.writeFileMemMap(slavePath, INFO_FILE_NAME, json.getBytes());
            //设置为辅程模式
            isSlaveMode.set(true);
            //删除主程中的Info信息文件
            FileHelper.delFile(mainPath, INFO_FILE_NAME);
        }
    }

    /**
     * 否是是辅程模式
     *
     * @return true 是, false 否
     */
    public static boolean isSlaveMode() {
        // Read under the lock even though the flag is atomic, so that callers see it in step with
        // the blocks that change it.
        synchronized (isSlaveMode) {
            return isSlaveMode.get();
        }
    }

    /**
     * 清除主程的日志文件
     *
     * @return true 清除成功, false 清除失败
     */
    public static boolean clearMainLog() {
        synchronized (isSlaveMode) {
            // The boolean result comes straight from FileHelper.delFile on the whole directory.
            return FileHelper.delFile(mainPath);
        }
    }

    /**
     * 清除辅程的日志文件
     *
     * @return true 清除成功, false 清除失败
     */
    public static boolean clearSlaveLog() {
        synchronized (isSlaveMode) {
            return FileHelper.delFile(slavePath);
        }
    }

    /**
     * 压缩日志文件到指定地址
     *
     * @param zipFileName 压缩文件的文件名
     * @return 压缩后的文件对象
     */
    public static File compress(String zipFileName) {

        File zip = null;
        synchronized (isSlaveMode) {
            // Zips mainPath only while in slave mode, when log writes go to slavePath instead;
            // otherwise the method returns null.
            if (isSlaveMode.get()) {
                File dir = FileHelper.mkdir(compressPath);  //创建压缩日志路径
                if (null != dir) {
                    try {
                        zip = ZipFileHelper.toZip(mainPath, compressPath + zipFileName);
                    } catch (Exception e) {
                        // On failure any partial archive is deleted and null is returned.
                        e.printStackTrace();
                        FileHelper.delFile(compressPath + zipFileName);
                    }
                }
            }
        }
        return zip;
    }

    /**
     * 保存日志
     *
     * @param logText 日志内容
     */
    public static void saveLog(String logText) {
        // The directory and file name are chosen before the private overload takes the lock.
        String path = isSlaveMode.get() ? slavePath : mainPath;
        saveLog(path, getFileName(), logText);
    }

    /**
     * 保存日志
     *
     * @param path     日志路径
     * @param fileName 日志文件名
     * @param logText  日志内容
     */
    private static void saveLog(String path, String fileName, String logText) {

        // Empty text or an uninitialized logger drops the message silently.
        if (StringEnvoy.isEmpty(path) || StringEnvoy.isEmpty(logText) || StringEnvoy.isEmpty(mainPath) || StringEnvoy.isEmpty(slavePath)) {
            return;
        }
        synchronized (isSlaveMode) {
            //判断日志文件大小
            long size = FileHelper.getFileSize(path, fileName);

            //判断是否是同一天
            boolean isSameDay = DateUtils.isToday(logEntity.getTime());

            //判断当前最新日志文件大小是否超标
            boolean isOutOneM = (size > ONE_M_SIZE);

            // Either condition rewrites info.dat; both can hold at once.
            if ((isOutOneM) || (!isSameDay)) {

                // A new day resets the date and base name and clears the sequence tag, then takes
                // the name from getFileName.
                if (!isSameDay) {
                    //格式化时间
                    Date date = new Date();
                    String currentDate = sDateFormat.format(date);
                    logEntity.setTime(date.getTime());
                    logEntity.setDate(currentDate);
                    logEntity.setFileName(fnTag + "_" + currentDate);
                    //清零标记
                    logEntity.clearFnTag();
                    fileName = getFileName();
                }

                // For example, a size of 1,100,000 bytes exceeds 1,048,576, so the name takes the
                // next sequence value. On a new day this still uses the old file's size.
                if (isOutOneM) {
                    //超出大小则使用新的文件名
                    fileName = logEntity.getFileName() + "_" + logEntity.incFnTag() + ".md";
                }

                //Json信息实体对象
                String json = JsonEnvoy.toJson(logEntity);

                //保存文件信息
                String savePath = isSlaveMode.get() ? slavePath : mainPath;
                // Writes the state into the active directory's info.dat, matching where
                // changeSlaveMode left it.
                FileHelper.writeFileMemMap(savePath, INFO_FILE_NAME, json.getBytes());
            }
            //保存日志
            FileHelper.writeFileMemMap(path, fileName, logText.getBytes(), true);
        }
    }

    /**
     * 格式化 Markdown 日志
     *
     * @param url       接口名
     * @param request   接口请求信息
     * @param respond   接口返回信息
     * @param exception 异常信息
     */
    public static String crateMd(String url, String request, String respond, String exception) {
        //格式化方式
        StringBuilder builder = new StringBuilder();
        builder.append(">接口地址: ");
        builder.append(url + "\n");
        builder.append(">* 时间: ");
        //格式化时间
        Date date = new Date();
        // A local formatter per call, unlike the shared sDateFormat.
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_TIME);
        builder.append(sdf.format(date) + "\n");

        // Each optional section is left out when its text is null or empty, and each one is fenced
        // with ``` inside the ">" quote block.
        if (StringEnvoy.isNotEmpty(request)) {//请求信息
            builder.append(">* 请求体\n");
            builder.append(">```\n>" + request + "\n>```\n");
        }

        if (StringEnvoy.isNotEmpty(respond)) {//回应信息
            builder.append(">* 接收体\n");
            builder.append(">```\n>" + respond + "\n>```\n");
        }

        if (StringEnvoy.isNotEmpty(exception)) {//异常信息
            builder.append(">* 异常信息\n");
            builder.append(">```\n>" + exception + "\n>```\n");
        }
        // A horizontal rule separates entries once they are appended to the same file.
        builder.append("---\n");
        return builder.toString();
    }

    /**
     * 打印信息
     *
     * @param msg 打印内容
     */
    public static void v(String msg) {
        // The first argument names the android.util.Log method to call; the one-argument forms use
        // TAG.
        print("v", TAG, msg);
    }

    /**
     * 打印信息
     *
     * @param tag 标签
     * @param msg 打印内容
     */
    public static void v(String tag, String msg) {
        print("v", tag, msg);
    }

    /**
     * 打印信息
     *
     * @param tag 标签
     * @param msg 打印内容
     */
    public static void d(String tag, String msg) {
        print("d", tag, msg);
    }

    /**
     * 打印信息
     *
     * @param msg 打印内容
     */
    public static void d(String msg) {
        print("d", TAG, msg);
    }

    /**
     * 打印信息
     *
     * @param tag 标签
     * @param msg 打印内容
     */
    public static void i(String tag, String msg) {
        print("i", tag, msg);
    }

    /**
     * 打印信息
     *
     * @param msg 打印内容
     */
    public static void i(String msg) {
        print("i", TAG, msg);
    }

    /**
     * 打印信息
     *
     * @param msg 打印内容
     */
    public static void w(String msg) {
        print("w", TAG, msg);
    }

    /**
     * 打印信息
     *
     * @param tag 标签
     * @param msg 打印内容
     */
    public static void w(String tag, String msg) {
        print("w", tag, msg);
    }

    /**
     * 打印信息
     *
     * @param tag 标签
     * @param msg 打印内容
     */
    public static void e(String tag, String msg) {
        print("e", tag, msg);
    }

    /**
     * 打印信息
     *
     * @param msg 打印内容
     */
    public static void e(String msg) {
        print("e", TAG, msg);
    }

    /**
     * 打印信息
     *
     * @param mtd 方法
     * @param tag 标签
     * @param msg 打印内容
     */
    private static void print(String mtd, String tag, String msg) {
        if (!isDebugModel) {
            return;
        }
        // Errors get "[-]" and every other level gets "[+]", joined in front of the caller's tag.
        String tagHead = "e".equals(mtd) ? TAG_HEAD_DEC : TAG_HEAD_ADD;
        if (null != sCls) {
            try {
                SpeedReflex reflex = SpeedReflex.getCache();
                // Looks up a static (String, String) method through the SpeedReflex cache; the
                // receiver passed to invoke does not matter for a static method.
                Method method = reflex.getMethod(sCls, mtd, new Class[]{String.class, String.class});
                if (null != method) {
                    method.invoke(sCls, tagHead + tag, msg);
                }
            } catch (Exception e) {
                // A reflective failure prints its stack trace, and the message itself is not
                // printed.
                e.printStackTrace();
            }
        } else {
            // The fallback prints the fixed TAG, not the caller's tag.
            if ("e".equals(mtd)) {
                System.err.println(tagHead + TAG + msg);
            } else {
                System.out.println(tagHead + TAG + msg);
            }
        }
    }

    /**
     * 格式化对象打印
     *
     * @param source 源对象
     */
    public static void printObj(Object source) {
        // Prints the class name, then the body by kind: scalar value, collection items, map
        // entries, enum name or each field, then a closing ")".
        System.out.println(source.getClass().getName() + " = ( ");
        //判断是否是基本类型数据
        if (isBasicDataType(source.getClass())) {
            System.out.println(source);
        } else if (source instanceof Collection) {
            //遍历集合
            Collection collection = (Collection) source;
            // An empty collection or map prints only the header and closing lines.
            if (!collection.isEmpty()) {
                System.out.println("[");
                for (Object obj : collection) {
                    System.out.println(obj);
                }
                System.out.println("]");
            }
        } else if (source instanceof Map) {
            //遍历映射
            Map map = (Map) source;
            Set<Map.Entry> entrySet = map.entrySet();
            if (!entrySet.isEmpty()) {
                System.out.println("{");
                for (Map.Entry entry : entrySet) {
                    System.out.println(entry.getKey() + ":" + entry.getValue());
                }
                System.out.println("}");

            }
        } else if (source.getClass().isEnum()) {
            System.out.println(source.toString());
        } else {
            //遍历类的成员
            Field[] fields = SpeedReflex.getCache().getAllField(source.getClass());

            // Scalar and enum field values print inline; other non-null values recurse without
            // their field name first, and values whose class is exactly Object are skipped.
            for (Field field : fields) {
                try {
                    // Needed to read private fields; any failure on one field is printed and the
                    // loop goes on.
                    field.setAccessible(true);
                    Object obj = field.get(source);
                    if (null == obj) {
                        System.out.println(field.getName() + " : null");
                    } else {
                        //判断是否是基本类型数据
                        if (isBasicDataType(obj.getClass())) {
                            //打印基本类型数据
                            System.out.println(field.getName() + " : " + obj);
                        } else if (obj.getClass().isEnum()) {//枚举
                            System.out.println(field.getName() + " : " + obj.toString());
                        } else {
                            //获取该对象的类型
                            Class clx = obj.getClass();
                            if (clx != Object.class) {
                                //打印非基本类型数据
                                printObj(obj);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        System.out.println(" ) ");
    }


    /**
     * 判断类型是否是基本类型
     *
     * @param clx 判断的对象类型
     * @return true 是 , false 否
     */
    private static boolean isBasicDataType(Class clx) {
        // Field values arrive boxed, so the wrapper entries are the ones that match there. Types
        // not listed, such as Byte, take the field-walking path in printObj.
        return (clx == Integer.class) ||
                (clx == int.class) ||
                (clx == Long.class) ||
                (clx == long.class) ||
                (clx == Double.class) ||
                (clx == double.class) ||
                (clx == Float.class) ||
                (clx == float.class) ||
                (clx == Boolean.class) ||
                (clx == boolean.class) ||
                (clx == char.class) ||
                (clx == Character.class) ||
                (clx == String.class);
    }
}
