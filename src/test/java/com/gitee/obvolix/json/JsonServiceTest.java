/*
 * Runs one set of JSON checks against both the Jackson-based and the Gson-based JsonServiceForBase
 * implementations, so the two must agree. It covers writing a bean with default serialization
 * features and reading it back as a bean, a list or a map, plus map–bean conversion. It also shows
 * how serialization features change the output, how a locked feature object behaves, how a parse
 * error is wrapped, and how FormatTools pretty-prints JSON.
 */
package com.gitee.obvolix.json;

import com.gitee.obvolix.able.exception.ServiceException;
import com.gitee.obvolix.able.result.ResultCode;
import com.gitee.obvolix.tools.utils.FormatTools;
import com.gitee.obvolix.tools.utils.JsonTools;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JsonServiceTest {

    public enum Color { RED, BLUE }

    /**
     * The bean holds one field of each kind the checks need: a static and a transient field that
     * must be skipped, a null field, a date, an enum and a BigDecimal written in exponent form.
     */
    public static class Bean {
        public static String constant = "static";
        public String name;
        public Date time;
        public BigDecimal amount;
        public Color color;
        public String empty;
        public transient String secret;
    }

    /**
     * Calendar months count from zero, and the value has seconds so the default date text can be
     * checked to the second.
     */
    private static final Date TIME = new GregorianCalendar(2024, 0, 2, 3, 4, 5).getTime();

    private static Bean bean() {
        Bean bean = new Bean();
        bean.name = "n1";
        bean.time = TIME;
        bean.amount = new BigDecimal("1E+3");
        bean.color = Color.BLUE;
        bean.secret = "hidden";
        return bean;
    }

    @Test
    void jacksonRoundTrip() {
        checkRoundTrip(new JsonServiceForJackson());
    }

    @Test
    void gsonRoundTrip() {
        checkRoundTrip(new JsonServiceForGson());
    }

    private static void checkRoundTrip(JsonServiceForBase service) {
        JsonFeature.Deserialization df = JsonFeature.deserialization();
        String json = service.toJsonString(bean(), JsonFeature.serialization());
        assertTrue(json.contains("\"name\":\"n1\""), json);
        assertTrue(json.contains("\"time\":\"2024-01-02 03:04:05\""), json);
        assertTrue(json.contains("\"color\":\"BLUE\""), json);
        assertTrue(json.contains("\"empty\":null"), json);
        // BigDecimal 1E+3 must be written as plain 1000, with no exponent.
        assertTrue(json.contains("1000") && !json.contains("E+"), json);
        assertFalse(json.contains("constant") || json.contains("secret"), json);

        // Reading back needs the same default date text to turn the string back into an equal
        // Date.
        Bean back = service.parseAsObject(json, Bean.class, df);
        assertEquals("n1", back.name);
        assertEquals(TIME, back.time);
        assertEquals(0, new BigDecimal(1000).compareTo(back.amount));
        assertEquals(Color.BLUE, back.color);
        assertNull(back.secret);
        List<Bean> beans = service.parseAsObjects("[" + json + "]", Bean.class, df);
        assertEquals(Color.BLUE, beans.get(0).color);

        Map<String, Object> map = service.parseAsMap(json, df);
        assertEquals("n1", map.get("name"));
        // The null field is kept as a key with a null value rather than dropped.
        assertTrue(map.containsKey("empty") && map.get("empty") == null);
        assertEquals("BLUE", service.parseAsMaps("[" + json + "]", df).get(0).get("color"));
        // mapToBean converts the date text held in the map back into a Date.
        assertEquals(TIME, service.<Bean>mapToBean(map, Bean.class).time);
        assertEquals(TIME, service.convert(bean(), Bean.class).time);

        // With both flags true, the time comes back as date text and the null field is dropped.
        // Setting the last flag to false keeps the null field.
        Map<String, Object> cleared = service.beanToMap(bean(), true, true);
        assertEquals("2024-01-02 03:04:05", cleared.get("time"));
        assertFalse(cleared.containsKey("empty"));
        assertTrue(service.beanToMap(bean(), true, false).containsKey("empty"));
    }

    @Test
    void featuresChangeOutput() {
        for (JsonServiceForBase service : Arrays.asList(new JsonServiceForJackson(), new JsonServiceForGson())) {
            String pretty = service.toJsonString(bean(), JsonFeature.serialization().setPrettyFormat(true));
            assertTrue(pretty.contains("\n"), pretty);
            String pattern = service.toJsonString(bean(), JsonFeature.serialization().setDateFormatPattern("yyyy/MM/dd"));
            assertTrue(pattern.contains("\"time\":\"2024/01/02\""), pattern);
            // With timestamps enabled, the date is written as its epoch milliseconds.
            String stamp = service.toJsonString(bean(), JsonFeature.serialization().setWriteDateAsTimestamp(true));
            assertTrue(stamp.contains("\"time\":" + TIME.getTime()), stamp);
            Map<String, Object> nulls = Collections.singletonMap("k", null);
            assertEquals("{\"k\":null}", service.toJsonString(nulls, JsonFeature.serialization()));
            // With writeNullValue off, a map whose only entry is null is written as an empty
            // object.
            assertEquals("{}", service.toJsonString(nulls, JsonFeature.serialization().setWriteNullValue(false)));
        }
        // Gson writes transient fields when they are not skipped, static ones never
        String json = new JsonServiceForGson().toJsonString(bean(), JsonFeature.serialization().setSkipTransientField(false));
        // With transient skipping off, Gson writes the transient field but still skips the static
        // one.
        assertTrue(json.contains("\"secret\":\"hidden\"") && !json.contains("constant"), json);
    }

    @Test
    void lockedFeatureRefusesSetter() {
        // Once locked, any setter throws, while copy() gives an unlocked copy that does not change
        // the original.
        JsonFeature.Serialization locked = JsonFeature.serialization().lockToUnmodifiable();
        assertThrows(UnsupportedOperationException.class, () -> locked.setPrettyFormat(true));
        assertTrue(locked.copy().setPrettyFormat(true).isPrettyFormat());
        assertFalse(locked.isPrettyFormat());
    }

    @Test
    void badJsonThroughJackson() {
        // A truncated document makes Jackson fail, and the service rethrows the failure as a
        // ServiceException with the server-error code.
        ServiceException e = assertThrows(ServiceException.class,
                () -> new JsonServiceForJackson().parseAsMap("{\"a\":", JsonFeature.deserialization()));
        assertEquals(ResultCode.SERVER_INNER_ERROR.getCode(), e.getCode());
    }

    @Test
    void formatJsonPrettyPrints() {
        String object = "{\"a\":1,\"b\":{\"c\":\"x\"}}";
        // The pretty-printed text adds line breaks, yet parses to the same data for both an object
        // and an array.
        String formatted = FormatTools.formatJson(object);
        assertTrue(formatted.contains("\n"), formatted);
        assertEquals(JsonTools.parseAsMap(object), JsonTools.parseAsMap(formatted));
        String array = "[{\"a\":1},{\"a\":2}]";
        formatted = FormatTools.formatJson(array);
        assertTrue(formatted.trim().startsWith("[") && formatted.contains("\n"), formatted);
        assertEquals(JsonTools.parseAsMaps(array), JsonTools.parseAsMaps(formatted));
    }
}
