/*
 * Tests MapBuilder, which builds a new map from a source map using one text rule per target key. A
 * rule names a source value, either as a path or as ${path}, and pipes it through @steps separated
 * by "->". The tests cover the rule steps, how errors are reported, and the trace a TraceCollector
 * gathers. The result keeps the order of the rules. A field whose rule cannot be parsed is left
 * out, a bad step parameter keeps the source value, and a value that fails conversion becomes
 * null. FieldMode.A also traces successful steps, while FieldMode.B traces only failures.
 */
package com.gitee.obvolix.able.map.build;

import com.gitee.obvolix.able.map.build.MapBuilder.FieldMode;
import com.gitee.obvolix.able.map.build.MapBuilder.TraceCollector;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MapBuilderTest {

    /**
     * Source data holds plain numbers, numeric strings and a nested "user" map, so rules can test
     * conversion and dotted paths such as user.name.
     */
    private static Map<String, Object> source() {
        Map<String, Object> user = new HashMap<>();
        user.put("name", "Tom");
        user.put("age", 5);
        Map<String, Object> map = new HashMap<>();
        map.put("price", 12.5);
        map.put("count", "4");
        map.put("amount", 250);
        map.put("total", 10);
        map.put("title", "Hello");
        map.put("code", "123");
        map.put("phone", "13812345678");
        map.put("idNo", "110101199001011234");
        map.put("text", "42");
        map.put("fmt", "1,234.5");
        map.put("user", user);
        return map;
    }

    /**
     * Pairs go in as key, rule, key, rule, and an odd count throws on the last key. LinkedHashMap
     * keeps the given order, which the key order assertions depend on.
     */
    private static Map<String, String> rules(String... pairs) {
        Map<String, String> rules = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            rules.put(pairs[i], pairs[i + 1]);
        }
        return rules;
    }

    /** 各值转为文本比较(BigDecimal保留标度) **/
    private static void assertValues(Map<String, Object> result, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = result.get(pairs[i]);
            // The check compares toString text, so "2.50" and "2.5" stay different BigDecimal
            // scales. A null expectation passes for a missing key as well as for a null value.
            assertEquals(pairs[i + 1], value == null ? null : value.toString(), pairs[i]);
        }
    }

    @Test
    void testBuild() {
        TraceCollector traces = MapBuilder.traces.createTraceCollector();
        Map<String, Object> result = MapBuilder.defaults.build(source(), rules(
                "sum", "${price} -> @multiply(${count})",
                "amount", "amount -> @rate(0.01)",
                "total", "total -> @divide(3)",
                "remark", "remark -> @nvl({field:'title', defaults:'-'})",
                "born", "born -> @nvl(new Date())",
                "code", "code -> @prepend('A-')",
                "key", "@random(hex, 8)",
                "phone", "phone -> @replace('(\\d{3})\\d{4}(\\d{4})', '$1****$2')",
                "idNo", "idNo -> @substring(1~6, '-', -4~end)",
                "text", "text -> @number",
                "name", "user.name"), FieldMode.B, traces);
        // Result keys come out in rule order, including keys such as remark, born and key that are
        // absent from the source.
        assertEquals(Arrays.asList("sum", "amount", "total", "remark", "born", "code", "key", "phone", "idNo",
                "text", "name"), Arrays.asList(result.keySet().toArray()));
        // The string count "4" is converted to a number before multiplying, so 12.5 × 4 gives the
        // BigDecimal 50.0, which keeps one decimal place.
        assertEquals(new BigDecimal("50.0"), result.get("sum"));
        // 250 × 0.01 gives 2.50, and 10 / 3 is cut to four places as 3.3333. In the idNo rule, 1~6
        // takes characters one to six, counting from one and including both ends. Then '-' is
        // inserted literally and -4~end takes the last four characters.
        assertValues(result, "amount", "2.50", "total", "3.3333", "remark", "Hello", "code", "A-123",
                "phone", "138****5678", "idNo", "110101-1234", "name", "Tom");
        // @number turns "42" into an Integer, so it equals the boxed int 42 and not a BigDecimal.
        assertEquals(42, result.get("text"));
        assertTrue(result.get("born") instanceof Date);
        assertTrue(result.get("key").toString().matches("[0-9a-f]{8}"));
        // In mode B a run with no failures leaves the collector empty, and the details text is
        // null rather than "".
        assertTrue(traces.isEmpty());
        assertNull(traces.getAllTraceDetails());
    }

    @Test
    void testRules() {
        TraceCollector traces = MapBuilder.traces.createTraceCollector();
        Map<String, Object> result = MapBuilder.defaults.build(source(), rules(
                "n1", "none -> @nvl({field:'missing', defaults:0})",
                "n2", "none -> @nvl('x', 'y')",
                "n3", "title -> @nvl(1)",
                "p1", "code -> @append({value:'Z', separator:'_'})",
                "p2", "code -> @prepend({field:'user.name'})",
                "s1", "code -> @substring(1)",
                "s2", "code -> @substring(0, 2)",
                "s3", "idNo -> @substring({'-':'1~3, -2~end'})",
                "s4", "code -> @substring(3~1)",
                "s5", "code -> @substring(-9~2, 2~-9)",
                "f1", "fmt -> @number('#,##0.0')",
                "f2", "count -> @as(number)",
                "r1", "@random(3, 3)",
                "d1", "total -> @divide(4, 2)",
                "d2", "total -> @divide(4)",
                "m1", "price -> @add(${none})",
                "m2", "price -> @subtract(${user.age})"), FieldMode.B, traces);
        // Plain indexes in substring(1) and substring(0, 2) behave like String.substring: "123"
        // gives "23" and "12". A reversed range 3~1 yields the characters backwards ("321").
        // Out-of-range bounds such as -9 are clamped, so -9~2 gives "12" and 2~-9 gives "21".
        // @divide(4, 2) rounds to two places (2.50), and a missing operand in @add leaves 12.5
        // unchanged.
        assertValues(result, "n1", "0", "n2", "x", "n3", "Hello", "p1", "123_Z", "p2", "Tom123",
                "s1", "23", "s2", "12", "s3", "110-34", "s4", "321", "s5", "1221", "f1", "1234.5", "f2", "4", "r1", "3",
                "d1", "2.50", "d2", "2.5", "m1", "12.5", "m2", "7.5");
        // @as(number) gives an Integer for "4", and the text check alone could not show that.
        assertEquals(4, result.get("f2"));
        assertNull(traces.getAllTraceDetails());
    }

    @Test
    void testErrors() {
        TraceCollector traces = MapBuilder.traces.createTraceCollector();
        Map<String, Object> result = MapBuilder.defaults.build(source(), rules(
                "a", "price -> @multiply(x)",
                "b", "title -> @number",
                "c", "price -> @unknown",
                "d", "idNo -> @substring(1~x)",
                "e", "price -> @multiply('1)",
                "f", "price -> multiply",
                "g", "@random(hex)",
                "h", "user.age -> @multiply(${title}) -> @divide(0)",
                "i", "born -> @nvl(new Foo())",
                "j", "phone -> @replace('(', 'x')"), FieldMode.B, traces);
        // 规则格式错误的字段不出现在结果中; 参数错误保留原值, 值错误为null
        assertEquals(Arrays.asList("a", "b", "c", "d", "g", "h", "i", "j"), Arrays.asList(result.keySet().toArray()));
        // Keys a, c, d and j had bad step parameters or an unknown step, so they keep the source
        // value. Keys b, g, h and i end as null: b and h fail value conversion, and g and i have
        // no source value to keep.
        assertValues(result, "a", "12.5", "b", null, "c", "12.5", "d", "110101199001011234", "g", null,
                "h", null, "i", null, "j", "13812345678");
        String details = traces.getAllTraceDetails();
        // Each entry is "key = rule" followed by the failing step, indented per level. For a
        // chained rule such as h, the trace is grouped by the value read (<root> for ${title},
        // user for user.age), and each failure shows the value it received after "<--".
        String[] expected = {
                "a = price -> @multiply(x)\n  @multiply(x)\n    rule param error, expected type is number\n",
                "b = title -> @number\n  @number <-- \"Hello\"\n    value convert error, expected numeric string\n",
                "c = price -> @unknown\n  @unknown => rule not supported\n",
                "d = idNo -> @substring(1~x)\n  @substring(1~x)\n    rule param error, params[0] format error: 1~x\n",
                "e = price -> @multiply('1)\n  field rule format error, unbalanced quote or bracket",
                "f = price -> multiply\n  field rule format error, step format error: multiply\n",
                "  @random(hex)\n    rule param error, requires 2 params: type, length\n",
                "  <root>\n    @number <-- \"Hello\"\n      value convert error, expected numeric string\n  user\n"
                        + "    @divide(0) <-- 5 => value type error, divisor cannot be zero\n",
                "i = born -> @nvl(new Foo())\n  @nvl(new Foo()) => rule param error\n  java.lang.ClassNotFoundException",
                "  @replace('(', 'x') => rule param error\n  java.util.regex.PatternSyntaxException" };
        // Only containment is checked, so the order of the fragments and any extra lines are free.
        for (String text : expected) {
            assertTrue(details.contains(text), text);
        }
    }

    @Test
    void testTraceAndBatch() {
        TraceCollector traces = MapBuilder.traces.createTraceCollector();
        Map<String, String> rules = rules("sum", "${price} -> @multiply(${count}) -> @add(1)");
        // Mode A records every step of the successful rule, which makes the details text non-null
        // even without errors.
        Map<String, Object> result = MapBuilder.defaults.build(source(), rules, FieldMode.A, traces);
        assertValues(result, "sum", "51.0");
        // The implicit conversion of the count string appears as its own "@number => 4" step
        // before the multiplication. Each result is tagged with its type.
        assertEquals("sum = ${price} -> @multiply(${count}) -> @add(1)\n  @number => 4\n"
                + "  @multiply(${count}) => [BigDecimal]50.0\n  @add(1) => [BigDecimal]51.0", traces.getAllTraceDetails());

        traces = MapBuilder.traces.createTraceCollector();
        // The list overload accepts an item that is not a map ("oops") and skips it instead of
        // failing the batch.
        List<Map<String, Object>> list = MapBuilder.defaults.build(Arrays.asList(source(), "oops"), rules,
                FieldMode.B, traces);
        assertEquals(1, list.size());
        assertValues(list.get(0), "sum", "51.0");
        String details = traces.getAllTraceDetails();
        assertTrue(details.startsWith("ArrayList\n  [ArrayList<?>[2]"), details);
        // The skipped item is reported with its list index and type.
        assertTrue(details.endsWith("\n    expected type is map, index=1, type=String"), details);
    }
}
