package com.gitee.obvolix.json;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * JSON转换服务基础类
 *
 */
public abstract class JsonServiceForBase {

    /** 默认的序列化特性 **/
    protected JsonFeature.Serialization serializationFeature = JsonFeature.serialization();
    /** 默认的反序列化特性 **/
    protected JsonFeature.Deserialization deserializationFeature = JsonFeature.deserialization();

    /**
     * 将对象转换为指定类型(经由JSON字符串)
     *
     * @param object 源对象
     * @param genericType 目标类型
     * @return 目标对象
     */
    public abstract <T> T convert(Object object, Type genericType);

    /**
     * 将对象转换为指定类的实例(经由JSON字符串)
     *
     * @param object 源对象
     * @param clazz 目标类
     * @return 目标对象
     */
    public abstract <T> T convert(Object object, Class<T> clazz);

    /**
     * 将对象转换为JSON字符串
     *
     * @param object 对象
     * @param feature 序列化特性
     * @return JSON字符串, 对象为null时返回null
     */
    public abstract String toJsonString(Object object, JsonFeature.Serialization feature);

    /**
     * 将JSON字符串解析为Map (使用默认的反序列化特性)
     *
     * @param json JSON字符串
     * @return Map对象
     */
    public Map<String, Object> parseAsMap(String json) {
        // Passes whatever instance deserializationFeature holds at call time. The field is
        // protected and its default is created unlocked, so replacing it or calling its setters
        // changes behaviour for every later call through this overload.
        return parseAsMap(json, deserializationFeature);
    }

    /**
     * 将JSON字符串解析为Map
     *
     * @param json JSON字符串
     * @param feature 反序列化特性
     * @return Map对象, 空字符串时返回空Map
     */
    public abstract Map<String, Object> parseAsMap(String json, JsonFeature.Deserialization feature);

    /**
     * 将JSON数组字符串解析为Map列表 (使用默认的反序列化特性)
     *
     * @param json JSON字符串
     * @return Map列表
     */
    public List<Map<String, Object>> parseAsMaps(String json) {
        // Same shared default as parseAsMap(String): changes to deserializationFeature also affect
        // this overload.
        return parseAsMaps(json, deserializationFeature);
    }

    /**
     * 将JSON数组字符串解析为Map列表
     *
     * @param json JSON字符串
     * @param feature 反序列化特性
     * @return Map列表, 空字符串时返回空列表
     */
    public abstract List<Map<String, Object>> parseAsMaps(String json, JsonFeature.Deserialization feature);

    /**
     * 将JSON字符串解析为指定类型的对象
     *
     * @param json JSON字符串
     * @param type 目标类型
     * @param feature 反序列化特性
     * @return 目标对象, 空字符串时返回null
     */
    public abstract <T> T parseAsObject(String json, Type type, JsonFeature.Deserialization feature);

    /**
     * 将JSON字符串解析为指定类的对象
     *
     * @param json JSON字符串
     * @param clazz 目标类
     * @param feature 反序列化特性
     * @return 目标对象, 空字符串时返回null
     */
    public abstract <T> T parseAsObject(String json, Class<T> clazz, JsonFeature.Deserialization feature);

    /**
     * 将JSON数组字符串解析为指定类的对象列表
     *
     * @param json JSON字符串
     * @param clazz 目标类
     * @param feature 反序列化特性
     * @return 对象列表, 空字符串时返回空列表
     */
    public abstract <T> List<T> parseAsObjects(String json, Class<T> clazz, JsonFeature.Deserialization feature);

    /**
     * 将Map的内容填充到对象
     *
     * @param map 内容字典
     * @param bean 目标对象
     */
    public abstract void mapFillToBean(Map<String, ?> map, Object bean);

    /**
     * 将Map的内容填充到对象
     *
     * @param map 内容字典
     * @param bean 目标对象
     * @param type 目标类型
     */
    public abstract void mapFillToBean(Map<String, ?> map, Object bean, Type type);

    /**
     * 将Map转为POJO对象
     *
     * @param map 内容字典
     * @param clazz 目标对象类
     * @return 目标对象实例
     */
    public abstract <T> T mapToBean(Map<String, ?> map, Class<T> clazz);

    /**
     * 将Map转为POJO对象
     *
     * @param map 内容字典
     * @param type 目标类型
     * @return 目标对象实例
     */
    public abstract <T> T mapToBean(Map<String, ?> map, Type type);

    /**
     * 将对象转换为Map
     *
     * @param bean 对象
     * @param deep 是否深度转换
     * @param clearBlankValue 是否清除空值
     * @return Map对象
     */
    public abstract Map<String, Object> beanToMap(Object bean, boolean deep, boolean clearBlankValue);
}
