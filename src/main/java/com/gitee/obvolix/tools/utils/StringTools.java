package com.gitee.obvolix.tools.utils;

import com.gitee.obvolix.able.beans.Stringifiable;
import com.gitee.obvolix.json.JsonFeature;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 *
 */
public class StringTools {

    /**
     * 私有构造
     */
    private StringTools() {
    }

    /** 数字格式: 可选的正负号, 整数部分, 可选的小数部分 **/
    private static final Pattern NUMBER = Pattern.compile("[+-]?\\d+(\\.\\d+)?");

    /**
     * 是否为纯数字(非空且只有0-9)
     *
     * @param string 字符串
     * @return 是否为纯数字
     */
    public static boolean isDigit(String string) {
        if (string == null || string.isEmpty()) {
            return false;
        }
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否为数字(可选的正负号, 整数部分, 可选的小数部分)
     *
     * @param string 字符串
     * @return 是否为数字
     */
    public static boolean isNumber(String string) {
        return string != null && NUMBER.matcher(string).matches();
    }

    /**
     * 连接字符串(跳过null)
     *
     * @param parts 字符串列表
     * @return 连接后的字符串
     */
    public static String concat(String... parts) {
        StringBuilder buffer = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                buffer.append(part);
            }
        }
        return buffer.toString();
    }

    /**
     * 以分隔符连接字符串(跳过null)
     *
     * @param separator 分隔符
     * @param parts 字符串列表
     * @return 连接后的字符串
     */
    public static String concat(char separator, String... parts) {
        StringBuilder buffer = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                if (buffer.length() > 0) {
                    buffer.append(separator);
                }
                buffer.append(part);
            }
        }
        return buffer.toString();
    }

    /**
     * 以分隔符连接字符串列表
     *
     * @param list 字符串列表
     * @param delimiter 分隔符
     * @return 连接后的字符串
     */
    public static String join(List<String> list, String delimiter) {
        return list == null ? null : String.join(delimiter, list);
    }

    /**
     * 以分隔符连接字符串列表
     *
     * @param list 字符串列表
     * @param delimiter 分隔符
     * @return 连接后的字符串
     */
    public static String join(List<String> list, char delimiter) {
        return join(list, String.valueOf(delimiter));
    }

    /**
     * 以任一分隔符拆分字符串, 每项去掉首尾空白, 并去掉空项
     *
     * @param string 字符串
     * @param chars 分隔符
     * @return 拆分后的列表
     */
    public static List<String> splits(String string, char... chars) {
        if (string == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= string.length(); i++) {
            if (i == string.length() || contains(chars, string.charAt(i))) {
                String item = string.substring(start, i).trim();
                if (!item.isEmpty()) {
                    list.add(item);
                }
                start = i + 1;
            }
        }
        return list;
    }

    private static boolean contains(char[] chars, char c) {
        for (char item : chars) {
            if (item == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * 依次替换字符串
     *
     * @param string 字符串
     * @param pairs 替换对: 目标, 替换为, 目标, 替换为...
     * @return 替换后的字符串
     */
    public static String replace(String string, String... pairs) {
        if (pairs.length % 2 != 0) {
            throw new IllegalArgumentException("pairs must be target and replacement in pairs.");
        }
        if (string == null) {
            return null;
        }
        String result = string;
        for (int i = 0; i < pairs.length; i += 2) {
            result = result.replace(pairs[i], pairs[i + 1]);
        }
        return result;
    }

    /**
     * 统计字符出现的次数
     *
     * @param string 字符串
     * @param c 字符
     * @return 次数
     */
    public static int countCharacter(String string, char c) {
        if (string == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < string.length(); i++) {
            if (string.charAt(i) == c) {
                count++;
            }
        }
        return count;
    }

    /**
     * 统计子字符串出现的次数(不重叠)
     *
     * @param string 字符串
     * @param substring 子字符串
     * @return 次数
     */
    public static int countSubstring(String string, String substring) {
        if (string == null || substring == null || substring.isEmpty()) {
            return 0;
        }
        int count = 0;
        int index = string.indexOf(substring);
        while (index >= 0) {
            count++;
            index = string.indexOf(substring, index + substring.length());
        }
        return count;
    }

    /**
     * 获取第一个指定字符之前的部分, 没有该字符时返回原字符串
     *
     * @param string 字符串
     * @param c 字符
     * @return 前缀
     */
    public static String getPrefixAtFirst(String string, char c) {
        if (string == null) {
            return null;
        }
        int index = string.indexOf(c);
        return index < 0 ? string : string.substring(0, index);
    }

    /**
     * 去掉最后一个指定字符及之前的部分, 没有该字符时返回原字符串
     * <p>如removePrefixAt("com.foo.Bar", '.') = "Bar"
     *
     * @param string 字符串
     * @param c 字符
     * @return 最后一个字符之后的部分
     */
    public static String removePrefixAt(String string, char c) {
        if (string == null) {
            return null;
        }
        int index = string.lastIndexOf(c);
        return index < 0 ? string : string.substring(index + 1);
    }

    /**
     * 超出最大长度时截断并以...结尾(结果不超过最大长度)
     *
     * @param string 字符串
     * @param max 最大长度
     * @return 截断后的字符串
     */
    public static String ellipsis(String string, int max) {
        if (string == null || string.length() <= max) {
            return string;
        }
        if (max <= 3) {
            return string.substring(0, max);
        }
        return string.substring(0, max - 3) + "...";
    }

    /**
     * 转换为字符串
     * <p>null返回null, BigDecimal不用科学计数法, 日期格式化为yyyy-MM-dd HH:mm:ss
     *
     * @param object 对象
     * @return 字符串
     */
    public static String toString(Object object) {
        if (object == null) {
            return null;
        } else if (object instanceof BigDecimal) {
            return ((BigDecimal) object).toPlainString();
        } else if (object instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) object);
        } else {
            return object.toString();
        }
    }

    /**
     * 转换为日志字符串(对象转换为JSON)
     *
     * @param object 对象
     * @return 字符串
     */
    public static String stringify(Object object) {
        return stringify(object, true);
    }

    /**
     * 转换为日志字符串
     * <p>null为"null"; 字符串/数字/布尔/枚举/日期/Stringifiable/异常等取其文本;
     * <p>Map/集合/数组/其他对象: objectToJson时转换为JSON, 否则取其toString
     *
     * @param object 对象
     * @param objectToJson 是否将对象转换为JSON
     * @return 字符串
     */
    public static String stringify(Object object, boolean objectToJson) {
        if (object == null) {
            return "null";
        } else if (object instanceof CharSequence || object instanceof Number || object instanceof Enum
                || object instanceof Date || object instanceof Stringifiable || object instanceof Throwable
                || ReflectTools.isPrimitive(object.getClass())) {
            return toString(object);
        } else if (objectToJson) {
            return JsonTools.toJsonString(object, JsonFeature.serialization());
        } else if (object.getClass().isArray()) {
            return ConvertTools.parseList(object).toString();
        } else {
            return object.toString();
        }
    }
}
