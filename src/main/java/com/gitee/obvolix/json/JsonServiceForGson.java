/*
 * Implements the base JSON service on Gson. Each public method builds a fresh Gson through
 * generateGson from the inherited serializationFeature and deserializationFeature, or from a
 * feature passed in for that call. It then writes text, reads text into maps, lists or typed
 * objects, or round-trips through a JsonElement tree. convert chains toJsonString and
 * parseAsObject, so a value goes out to text and comes back as the target type. Blank input yields
 * null for single values and a new empty collection for maps and lists, and Gson's unchecked parse
 * exceptions pass through unwrapped.
 */
package com.gitee.obvolix.json;

import com.gitee.obvolix.tools.utils.MapTools;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gson ObjectMapper转换器
 *
 */
public class JsonServiceForGson extends JsonServiceForBase {

    /* (non-Javadoc)
     * @see com.gitee.obvolix.json.JsonServiceForBase#convert(java.lang.Object, java.lang.reflect.Type)
     */
    @Override
    public <T> T convert(Object object, Type genericType) {
        // A null object gives a null string here, which parseAsObject then turns into a null
        // result, so convert(null, X) returns null without touching Gson.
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
        // Null is answered directly instead of handing it to Gson, so callers get a Java null
        // rather than the text "null".
        if (object == null) {
            return null;
        }
        // Only the serialization side of the pair matters for writing; the stored deserialization
        // feature is passed to fill the parameter.
        Gson gson = generateGson(sf, deserializationFeature);
        return gson.toJson(object); // 序列化操作
    }

    /* (non-Javadoc)
     * @see com.gitee.obvolix.json.JsonServiceForBase#parseAsMap(java.lang.String, com.gitee.obvolix.json.JsonFeature.Deserialization)
     */
    @Override
    public Map<String, Object> parseAsMap(String json, JsonFeature.Deserialization df) {
        // trim() makes whitespace-only input count as empty, e.g. "  \n" returns an empty
        // LinkedHashMap instead of reaching the parser.
        if (json == null || json.trim().length() == 0) {
            return new LinkedHashMap<>();
        }
        Gson gson = generateGson(serializationFeature, df);
        // The anonymous TypeToken subclass keeps the full Map<String, Object> generic type, which
        // a plain Map.class would lose.
        Type type = new TypeToken<Map<String, Object>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /* (non-Javadoc)
     * @see com.gitee.obvolix.json.JsonServiceForBase#parseAsMaps(java.lang.String, com.gitee.obvolix.json.JsonFeature.Deserialization)
     */
    @Override
    public List<Map<String, Object>> parseAsMaps(String json, JsonFeature.Deserialization df) {
        if (json == null || json.trim().length() == 0) {
            return new ArrayList<>();
        }
        Gson gson = generateGson(serializationFeature, df);
        Type type = new TypeToken<List<Map<String, Object>>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /* (non-Javadoc)
     * @see com.gitee.obvolix.json.JsonServiceForBase#parseAsObject(java.lang.String, java.lang.reflect.Type, com.gitee.obvolix.json.JsonFeature.Deserialization)
     */
    @Override
    public <T> T parseAsObject(String json, Type type, JsonFeature.Deserialization df) {
        // Single-object parsers answer null for blank text, unlike the map and list parsers, which
        // return empty containers.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        Gson gson = generateGson(serializationFeature, df);
        return gson.fromJson(json, type);
    }

    /* (non-Javadoc)
     * @see com.gitee.obvolix.json.JsonServiceForBase#parseAsObject(java.lang.String, java.lang.Class, com.gitee.obvolix.json.JsonFeature.Deserialization)
     */
    @Override
    public <T> T parseAsObject(String json, Class<T> clazz, JsonFeature.Deserialization df) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        Gson gson = generateGson(serializationFeature, df);
        return gson.fromJson(json, clazz);
    }

    /* (non-Javadoc)
     * @see com.gitee.obvolix.json.JsonServiceForBase#parseAsObjects(java.lang.String, java.lang.Class, com.gitee.obvolix.json.JsonFeature.Deserialization)
     */
    @Override
    public <T> List<T> parseAsObjects(String json, Class<T> clazz, JsonFeature.Deserialization df) {
        if (json == null || json.trim().length() == 0) {
            return new ArrayList<>();
        }
        Gson gson = generateGson(serializationFeature, df);
        // Builds List<clazz> at runtime, so each array element becomes a clazz instance instead of
        // a generic map, e.g. "[{...},{...}]" with User.class gives a List<User> of two.
        Type type = TypeToken.getParameterized(List.class, clazz).getType();
        return gson.fromJson(json, type);
    }

    /**
     * 不支持此操作
     */
    @Override
    public void mapFillToBean(Map<String, ?> map, Object bean) {
        // 不支持的方法
        throw new UnsupportedOperationException();
    }

    /**
     * 不支持此操作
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
        // toJsonTree converts the map into a JsonElement tree in memory, and fromJson binds that
        // tree to the class, so no JSON text is produced in between.
        Gson gson = generateGson(serializationFeature, deserializationFeature);
        return gson.fromJson(gson.toJsonTree(map), clazz);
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
        Gson gson = generateGson(serializationFeature, deserializationFeature);
        return gson.fromJson(gson.toJsonTree(map), type);
    }

    /* (non-Javadoc)
     * @see com.gitee.obvolix.json.JsonServiceForBase#beanToMap(java.lang.Object, boolean, boolean)
     */
    @Override
    public Map<String, Object> beanToMap(Object bean, boolean deep, boolean clearBlankValue) {
        // The shared feature is copied before changing it so the instance default stays untouched;
        // when blanks are cleared, nulls are also not written, and when they are kept, null
        // properties appear as map entries with null values.
        JsonFeature.Serialization newFeature = serializationFeature.copy().setWriteNullValue(!clearBlankValue);
        Gson gson = generateGson(newFeature, deserializationFeature);
        JsonElement jsonTree = gson.toJsonTree(bean);
        Type type = new TypeToken<LinkedHashMap<String, Object>>() {}.getType();
        // Reading the tree back as a LinkedHashMap keeps the bean's field order, and nested
        // objects come back as maps, with numbers as lazily parsed values because of the number
        // policy set in generateGson.
        Map<String, Object> map = gson.<Map<String, Object>> fromJson(jsonTree, type);
        if (clearBlankValue) { // 序列化操作本身不能清除空值, 需要进行转换处理
            MapTools.clearBlankValue(map);
        }
        return map;
    }

    /**
     * 返回Gson解析器对象<br>
     */
    protected Gson generateGson(JsonFeature.Serialization sf, JsonFeature.Deserialization df) {
        // A new builder is created on every call, so feature objects can differ per call without
        // shared Gson state.
        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping(); // 禁用HTML转义
        builder.setLenient(); // 启用宽松模式处理
        // Numbers read into Object slots, such as Map<String, Object> values, become
        // LazilyParsedNumber instead of Gson's default Double, so 12 stays 12 rather than 12.0.
        builder.setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER);

        // Each excludeFieldsWithModifiers call replaces the previous modifier set, so all the
        // modifiers go in one call (0 adds none when transient fields are kept).
        builder.excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL, sf.isSkipTransientField() ? Modifier.TRANSIENT : 0);

        // Applies only to deserialization and repeats the modifier rules above.
        builder.addDeserializationExclusionStrategy(new GsonExclusionStrategy(sf));

        // Without serializeNulls Gson omits null fields entirely; beanToMap depends on this switch
        // to decide whether null entries exist at all.
        if (sf.isWriteNullValue()) {
            builder.serializeNulls();
        }

        // Registered only when asked for, so otherwise BigDecimal uses Gson's normal numeric
        // output.
        if (sf.isWriteBigDecimalAsPlain()) {
            builder.registerTypeAdapter(BigDecimal.class, new BigDecimalToPlainStringSerializer());
        }
        if (sf.isPrettyFormat()) {
            // 格式化输出
            builder.setPrettyPrinting();
        }
        // Registering this adapter makes Date values use epoch milliseconds during serialization
        // instead of Gson's date formatting.
        if (sf.isWriteDateAsTimestamp()) {
            // 自定义时间戳日期类型格式化输出
            builder.registerTypeAdapter(Date.class, new DateToTimestampSerializer());
        }
        // The pattern is applied only when timestamps are off, so when both are set the timestamp
        // adapter wins and the pattern is ignored.
        if (sf.isWriteDateAsTimestamp() == false && sf.getDateFormatPattern() != null) {
            builder.setDateFormat(sf.getDateFormatPattern());
        }

        return builder.create();
    }

    /**
     * GSON排除规则的实现类
     */
    private static class GsonExclusionStrategy implements ExclusionStrategy {

        /**
         * Holds the serialization feature whose transient-field setting decides skipping; the
         * reference is kept, so later changes to that feature object would be seen.
         */
        private final JsonFeature.Serialization sf;

        public GsonExclusionStrategy(JsonFeature.Serialization sf) {
            this.sf = sf;
        }

        /**
         * A field is skipped when it is final or static, or when it is transient and the feature
         * asks to skip transient fields.
         */
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // 跳过 final, static或透传的字段
            return f.hasModifier(Modifier.FINAL) || f.hasModifier(Modifier.STATIC) || (sf.isSkipTransientField() && f.hasModifier(Modifier.TRANSIENT));
        }

        /**
         * No class-level exclusion: every type is visited and only individual fields are filtered.
         */
        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }

    /**
     * GSON 自定义的BigDecimal转换器
     */
    private static class BigDecimalToPlainStringSerializer implements JsonSerializer<BigDecimal> {

        @Override
        public JsonElement serialize(BigDecimal src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) {
                return JsonNull.INSTANCE;
            } else {
                // toPlainString avoids exponent form and is emitted as a JSON string value, e.g.
                // 1E+3 becomes "1000" in quotes.
                return new JsonPrimitive(src.toPlainString());
            }
        }
    }

    /**
     * GSON 自定义的Date转换器
     */
    private static class DateToTimestampSerializer implements JsonSerializer<Date> {

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) {
                return JsonNull.INSTANCE;
            } else {
                // getTime gives milliseconds since the epoch, written as a JSON number.
                return new JsonPrimitive(src.getTime());
            }
        }
    }
}
