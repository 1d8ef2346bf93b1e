package com.gitee.obvolix.tools.utils;

import com.gitee.obvolix.json.JsonFeature;
import com.gitee.obvolix.json.JsonServiceForBase;
import com.gitee.obvolix.json.JsonServiceForGson;
import com.gitee.obvolix.json.JsonServiceForJackson;

import java.util.List;
import java.util.Map;

/**
 * JSON工具类, 存在Jackson时使用Jackson, 否则使用Gson
 *
 */
public class JsonTools {

    /**
     * 私有构造
     */
    private JsonTools() {
    }

    /** JSON转换服务 **/
    private static final JsonServiceForBase SERVICE = ClassTools.isPresent(
            "com.fasterxml.jackson.databind.ObjectMapper") ? new JsonServiceForJackson() : new JsonServiceForGson();

    /**
     * 将JSON字符串解析为Map
     *
     * @param json JSON字符串
     * @return Map对象
     */
    public static Map<String, Object> parseAsMap(String json) {
        return SERVICE.parseAsMap(json);
    }

    /**
     * 将JSON数组字符串解析为Map列表
     *
     * @param json JSON字符串
     * @return Map列表
     */
    public static List<Map<String, Object>> parseAsMaps(String json) {
        return SERVICE.parseAsMaps(json);
    }

    /**
     * 将对象转换为JSON字符串
     *
     * @param object 对象
     * @param feature 序列化特性
     * @return JSON字符串
     */
    public static String toJsonString(Object object, JsonFeature.Serialization feature) {
        return SERVICE.toJsonString(object, feature);
    }
}
