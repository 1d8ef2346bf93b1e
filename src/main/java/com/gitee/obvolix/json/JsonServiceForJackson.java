/*
 * Implements the base JSON service on Jackson. Each public method builds a new ObjectMapper
 * through generateObjectMapper from the inherited serialization and deserialization features, or a
 * per-call feature, and then writes, reads or converts values. convert chains toJsonString and
 * parseAsObject, blank input yields null or an empty container, and checked IOExceptions from
 * writing and reading are rethrown as ServiceException with a short detail message. Four static
 * flags, computed once when the class loads, record which optional Jackson feature constants
 * exist, and generateObjectMapper touches those constants only when their flag is true.
 */
package com.gitee.obvolix.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.gitee.obvolix.able.exception.ServiceException;
import com.gitee.obvolix.able.result.ResultCode;
import com.gitee.obvolix.tools.utils.MapTools;
import com.gitee.obvolix.tools.utils.ReflectTools;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Jackson的ObjectMapper转换器<br>
 * Jackson完整文档: http://wiki.fasterxml.com/JacksonHome<br>
 * Jackson入门文档: http://wiki.fasterxml.com/JacksonInFiveMinutes<br>
 * Jackson通用配置: http://wiki.fasterxml.com/JacksonFeatureModules<br>
 * Jackson模块列表: http://wiki.fasterxml.com/JacksonModules<br>
 *
 */
public class JsonServiceForJackson extends JsonServiceForBase {

    /* (non-Javadoc)
     * @see com.gitee.obvolix.json.JsonServiceForBase#convert(java.lang.Object, java.lang.reflect.Type)
     */
    @Override
    public <T> T convert(Object object, Type genericType) {
        // Goes through JSON text, so anything the features drop or reshape on writing, such as
        // enums as ordinals, shapes what the target type receives.
        String string = toJsonString(object, serializationFeature);
        return parseAsObject(string, genericType, deserializationFeature);
    }

    /* (non-Javadoc)
     * @see com.gitee.obvolix.json.JsonServiceForBase#convert(java.lang.Object, java.lang.Class)
     */
    @Override
    public <T> T convert(Object object, Class<T> clazz) {
        String string = toJsonString(object, serializationFeature);
        return parseAsObject(string, clazz, deserializationFeature);
    }

    /* (non-Javadoc)
     * @see com.gitee.obvolix.json.JsonServiceForBase#toJsonString(java.lang.Object, com.gitee.obvolix.json.JsonFeature.Serialization)
     */
    @Override
    public String toJsonString(Object object, JsonFeature.Serialization sf) {
        // A null object returns null before any mapper is built, so the error message below can
        // safely call object.getClass().
        if (object == null) {
            return null;
        }
        ObjectMapper om = generateObjectMapper(sf, deserializationFeature);
        try {
            return om.writeValueAsString(object); // 序列化操作
        } catch (IOException e) {
            // The simple class name goes into the details, so a failure on an Order value reports
            // "Order to json string error".
            throw new ServiceException(ResultCode.SERVER_INNER_ERROR, e).setDetails("{} to json string error", object.getClass().getSimpleName());
        }
    }

    /* (non-Javadoc)
     * @see com.gitee.obvolix.json.JsonServiceForBase#parseAsMap(java.lang.String, com.gitee.obvolix.json.JsonFeature.Deserialization)
     */
    @Override
    public Map<String, Object> parseAsMap(String json, JsonFeature.Deserialization df) {
        // Whitespace-only text counts as empty and returns a new LinkedHashMap rather than
        // reaching the parser.
        if (json == null || json.trim().length() == 0) {
            return new LinkedHashMap<>();
        }
        ObjectMapper om = generateObjectMapper(serializationFeature, df);
        try {
            // The anonymous TypeReference keeps the Map<String, Object> generic type so Jackson
            // knows the target is a string-keyed map.
            return om.readValue(json, new TypeReference<Map<String, Object>>() {});
        } catch (IOException e) {
            throw new ServiceException(ResultCode.SERVER_INNER_ERROR, e).setDetails("parse json object string error");
        }
    }

    /* (non-Javadoc)
     * @see com.gitee.obvolix.json.JsonServiceForBase#parseAsMaps(java.lang.String, com.gitee.obvolix.json.JsonFeature.Deserialization)
     */
    @Override
    public List<Map<String, Object>> parseAsMaps(String json, JsonFeature.Deserialization df) {
        if (json == null || json.trim().length() == 0) {
            return new ArrayList<>();
        }
        ObjectMapper om = generateObjectMapper(serializationFeature, df);
        try {
            return om.readValue(json, new TypeReference<List<Map<String, Object>>>() {});
        } catch (IOException e) {
            throw new ServiceException(ResultCode.SERVER_INNER_ERROR, e).setDetails("parse json array string error");
        }
    }

    /* (non-Javadoc)
     * @see com.gitee.obvolix.json.JsonServiceForBase#parseAsObject(java.lang.String, java.lang.reflect.Type, com.gitee.obvolix.json.JsonFeature.Deserialization)
     */
    @Override
    public <T> T parseAsObject(String json, Type type, JsonFeature.Deserialization df) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        ObjectMapper om = generateObjectMapper(serializationFeature, df);
        // The mapper's own TypeFactory turns a reflective Type, possibly parameterized, into the
        // JavaType readValue needs.
        JavaType jt = om.getTypeFactory().constructType(type);
        try {
            return om.readValue(json, jt);
        } catch (IOException e) {
            throw new ServiceException(ResultCode.SERVER_INNER_ERROR, e).setDetails("parse json object string error");
        }
    }

    /* (non-Javadoc)
     * @see com.gitee.obvolix.json.JsonServiceForBase#parseAsObject(java.lang.String, java.lang.Class, com.gitee.obvolix.json.JsonFeature.Deserialization)
     */
    @Override
    public <T> T parseAsObject(String json, Class<T> clazz, JsonFeature.Deserialization df) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        ObjectMapper om = generateObjectMapper(serializationFeature, df);
        try {
            return om.readValue(json, clazz);
        } catch (IOException e) {
            throw new ServiceException(ResultCode.SERVER_INNER_ERROR, e).setDetails("parse json object string error");
        }
    }

    /* (non-Javadoc)
     * @see com.gitee.obvolix.json.JsonServiceForBase#parseAsObjects(java.lang.String, java.lang.Class, com.gitee.obvolix.json.JsonFeature.Deserialization)
     */
    @Override
    public <T> List<T> parseAsObjects(String json, Class<T> clazz, JsonFeature.Deserialization df) {
        if (json == null || json.trim().length() == 0) {
            return new ArrayList<>();
        }
        ObjectMapper om = generateObjectMapper(serializationFeature, df);
        // Builds the List<clazz> type, so each array element is bound to clazz instead of a
        // LinkedHashMap.
        JavaType jt = om.getTypeFactory().constructCollectionType(List.class, clazz);
        try {
            return om.readValue(json, jt);
        } catch (IOException e) {
            throw new ServiceException(ResultCode.SERVER_INNER_ERROR, e).setDetails("parse json array string error");
        }
    }

    /* (non-Javadoc)
     * @see com.gitee.obvolix.json.JsonServiceForBase#mapFillToBean(java.util.Map, java.lang.Object)
     */
    @Override
    public void mapFillToBean(Map<String, ?> map, Object bean) {
        // 不支持的方法
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.gitee.obvolix.json.JsonServiceForBase#mapFillToBean(java.util.Map, java.lang.Object, java.lang.reflect.Type)
     */
    @Override
    public void mapFillToBean(Map<String, ?> map, Object bean, Type type) {
        // 不支持的方法
        throw new UnsupportedOperationException();
    }

    /**
     * 将Map转为POJO对象, 其中对象中的泛型属性将取得泛型参数对应的基础类型, 如属性A的泛型为HashMap, 将被转化为LinkedHashMap<String, Object>而不是期望的HashMap<String,
     * Xxxxx>将创建目标类的实例, 然后自动将source的属性值复制到目标类实例
     * @param <T> 目标对象的class
     * @param map 内容字典
     * @param clazz 目标对象类
     * @return 目标对象实例
     */
    @Override
    public <T> T mapToBean(Map<String, ?> map, Class<T> clazz) {
        // convertValue binds in memory without JSON text; its failures are unchecked
        // IllegalArgumentExceptions, so there is no try block or ServiceException here.
        ObjectMapper om = generateObjectMapper(serializationFeature, deserializationFeature);
        return om.convertValue(map, clazz);
    }

    /**
     * 将Map转为POJO对象, 其中对象中的泛型属性将取得泛型参数对应的基础类型, 如属性A的泛型为HashMap, 将被转化为LinkedHashMap<String, Object>而不是期望的HashMap<String,
     * Xxxxx>将创建目标类的实例, 然后自动将source的属性值复制到目标类实例
     * @param <T> 目标对象的class
     * @param map 内容字典
     * @param type 目标类型
     * @return 目标对象实例
     */
    @Override
    public <T> T mapToBean(Map<String, ?> map, Type type) {
        ObjectMapper om = generateObjectMapper(serializationFeature, deserializationFeature);
        // Uses the default TypeFactory rather than the mapper's to resolve the target type before
        // converting.
        JavaType javaType = TypeFactory.defaultInstance().constructType(type);
        return om.convertValue(map, javaType);
    }

    /* (non-Javadoc)
     * @see com.gitee.obvolix.json.JsonServiceForBase#beanToMap(java.lang.Object, boolean, boolean)
     */
    @Override
    public Map<String, Object> beanToMap(Object bean, boolean deep, boolean clearBlankValue) {
        // The feature is copied so the instance default is untouched; writeNullValue becomes false
        // exactly when blank values are to be cleared.
        JsonFeature.Serialization newFeature = serializationFeature.copy().setWriteNullValue(!clearBlankValue);
        ObjectMapper om = generateObjectMapper(newFeature, deserializationFeature);
        // The TypeReference fixes the result as a LinkedHashMap, so property order from the bean
        // is kept in the map.
        Map<String, Object> map = om.convertValue(bean, new TypeReference<LinkedHashMap<String, Object>>() {});
        if (clearBlankValue) { // 序列化操作本身不能清除空值, 需要进行转换处理
            MapTools.clearBlankValue(map);
        }
        return map;
    }

    /**
     * 返回ObjectMapper解析器对象
     */
    protected ObjectMapper generateObjectMapper(JsonFeature.Serialization sf, JsonFeature.Deserialization df) {
        // A new mapper per call lets each call's feature objects apply without changing any shared
        // mapper.
        ObjectMapper om = new ObjectMapper();
        // These guards read the static support flags, so a Jackson version lacking a constant
        // never has it looked up; self-references are allowed to pass instead of failing whenever
        // the constant exists.
        if (supportFailOnSelfReferences) {
            om.configure(SerializationFeature.FAIL_ON_SELF_REFERENCES, false); // 支持循环引用
        }
        // Writing self-references as null only matters because the failure switch above is turned
        // off.
        if (supportWriteSelfReferencesAsNull) {
            om.configure(SerializationFeature.WRITE_SELF_REFERENCES_AS_NULL, sf.isHandleCircularReference()); // 循环引用设置为null
        }

        // This switch covers null map entries, so it affects maps being written, such as map
        // values in beans.
        om.configure(SerializationFeature.WRITE_NULL_MAP_VALUES, sf.isWriteNullValue()); // 空值保留
        // Index and toString are set as opposites, so an enum is written either as its ordinal or
        // as its toString text; with Color {RED, GREEN}, GREEN becomes 1 or "GREEN" respectively.
        om.configure(SerializationFeature.WRITE_ENUMS_USING_INDEX, !sf.isWriteEnumUsingToString()); // 枚举值为序列
        om.configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING, sf.isWriteEnumUsingToString()); // 枚举值为名称

        // Guarded by the support flag so older Jackson versions without this generator feature are
        // left alone.
        if (supportWriteBigDecimalAsPlain) {
            // BigDecimal以纯数字串输出, 不使用科学计数法
            om.configure(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN, sf.isWriteBigDecimalAsPlain());
        }

        om.configure(SerializationFeature.INDENT_OUTPUT, sf.isPrettyFormat()); // 格式化输出
        om.configure(JsonGenerator.Feature.QUOTE_FIELD_NAMES, sf.isQuoteFieldNames()); // 属性名是否加引号
        om.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, sf.isWriteDateAsTimestamp()); // 时间日期类型以纯数值时间戳输出
        // A pattern is applied only when timestamps are off; a new SimpleDateFormat is created for
        // each mapper.
        if (sf.isWriteDateAsTimestamp() == false && sf.getDateFormatPattern() != null) {
            om.setDateFormat(new SimpleDateFormat(sf.getDateFormatPattern())); // 自定义时间日期类型格式化输出
        }

        om.configure(JsonParser.Feature.ALLOW_COMMENTS, true); // 是否支持单行或多行注释
        om.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true); // 是否允许属性不被双引号包装
        om.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true); // 是否支持单引号来包装文本
        // When this is false, JSON properties with no matching field are ignored instead of
        // raising an error wrapped in ServiceException.
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, df.isFailOnUnknownFields()); // 未知属性出错
        // Affects floating values read into untyped slots such as Map<String, Object>, which
        // become BigDecimal instead of Double.
        om.configure(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS, df.isUseBigDecimalForFloats()); // 如果JSON中包含有浮点数, 是否强制使用BigDecimal
        // Inverted on purpose: when unknown enum values should not fail, they are read as null.
        if (supportReadUnknownEnumValuesAsNull) {
            om.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, !df.isFailOnUnknownEnumValues()); // 未知枚举值设置为null
        }
        return om;
    }

    /**
     * 判断指定类是否支持指定字段
     */
    private static boolean existField(Class<?> clazz, String fieldName) {
        // True when the class declares a field of that name, which is how the static flags below
        // detect enum constants.
        return ReflectTools.findField(clazz, fieldName) != null;
    }

    /**
     * Static fields initialize in order when the class loads, so each flag is fixed before any
     * instance method runs.
     */
    private static final boolean supportFailOnSelfReferences = existField(SerializationFeature.class, "FAIL_ON_SELF_REFERENCES");
    private static final boolean supportWriteSelfReferencesAsNull = existField(SerializationFeature.class, "WRITE_SELF_REFERENCES_AS_NULL");
    private static final boolean supportWriteBigDecimalAsPlain = existField(JsonGenerator.Feature.class, "WRITE_BIGDECIMAL_AS_PLAIN");
    private static final boolean supportReadUnknownEnumValuesAsNull = existField(DeserializationFeature.class, "READ_UNKNOWN_ENUM_VALUES_AS_NULL");
}
