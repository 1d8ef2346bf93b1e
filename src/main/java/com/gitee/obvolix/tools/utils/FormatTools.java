/*
 * Formats values and text for display. formatValue picks a route from the value's runtime type and
 * the characters of its pattern: timestamps, dates and temporal objects go to date formatting,
 * numbers go to DecimalFormat, and null is returned when no route fits. formatString checks for
 * XML first and then for JSON object or array text; JSON is parsed into maps and written back with
 * pretty printing and unquoted field names. XML is reindented in a streaming pass that holds one
 * output line in a buffer and writes it out whenever a tag directly follows another tag.
 */
package com.gitee.obvolix.tools.utils;

import com.gitee.obvolix.json.JsonFeature;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

/**
 * 格式转换类
 *
 */
public class FormatTools {


    /**
     * 私有构造
     */
    private FormatTools() {
    }


    /** 是否存在TemporalAccessor类 **/
    private static final boolean PRESENT_TEMPORAL_ACCESSOR = ClassTools.isPresent(
            "java.time.temporal.TemporalAccessor");


    /**
     * 返回指定格式的值字符串, 如果无效则返回null
     *
     * @param object 值
     * @param pattern 格式
     * @return 指定格式的字符串
     */
    public static String formatValue(Object object, String pattern) {

        // A Long, or a String of digits, is read as epoch milliseconds only when the pattern
        // contains neither '#' nor '0'. For example, Long 1234 with "#,##0" skips this branch and
        // is formatted by DecimalFormat further down, and an Integer never enters here.
        if (((object instanceof Long) || (object instanceof String)
                && StringTools.isDigit((String) object))
                && !pattern.contains("#") && !pattern.contains("0")) {
            // 整数值且非数字格式时, 视为时间戳
            long number = ConvertTools.toLong(object.toString());
            Date date = new Date(number);
            return DateTools.format(date, pattern);
        } else if (object instanceof Date) {
            Date date = (Date) object;
            return DateTools.format(date, pattern);
        } else if (PRESENT_TEMPORAL_ACCESSOR && object instanceof TemporalAccessor) {
            TemporalAccessor date = (TemporalAccessor) object;
            return DateTimeFormatter.ofPattern(pattern).format(date);
        } else if (object instanceof Number) {
            return new DecimalFormat(pattern).format(object);
        } else if (object instanceof String) {
            String string = (String) object;
            // A digit-only string lands here when its pattern contains '#' or '0', because the
            // first branch excluded it.
            if (StringTools.isNumber(string)) {
                Number number = NumberTools.toNumber(string);
                return new DecimalFormat(pattern).format(number);
            } else if (DateTools.isLikeDateFormat(string)) {
                try {
                    // 解析为日期再格式化
                    Date date = DateTools.parse(string);
                    return DateTools.format(date, pattern);
                } catch (Exception ignored) {
                }
            }
        }

        // Null covers any type or string that matched no branch, including a null value, which
        // fails every instanceof test.
        return null;
    }


    /* ********************************************************************************************
     * 字符串格式化
     * ******************************************************************************************** */
    /**
     * XML或JSON字符串格式化
     *
     * @param string 字符串
     * @return 格式化后的字符串
     */
    public static String formatString(String string) {

        // XML is tested before JSON, and text that is neither is returned unchanged.
        if (VerifyTools.isXmlString(string)) {
            // 纯XML字符串时, 格式化XML字符串
            return formatXml(string);
        }

        if (VerifyTools.isJsonObjectString(string)) {
            // Map字符串时
            Object object = JsonTools.parseAsMap(string);
            return formatJson(object);
        }

        if (VerifyTools.isJsonArrayString(string)) {
            // List字符串时
            Object object = JsonTools.parseAsMaps(string);
            return formatJson(object);
        }

        return string;
    }

    /* ********************************************************************************************
     * JSON文本格式化
     * ******************************************************************************************** */
    /**
     * JSON格式化
     *
     * @param json JSON字符串
     * @return JSON字符串
     */
    public static String formatJson(String json) {

        // Blank input, JSON that fails to parse, and text that is not a JSON object or array are
        // all returned as given.
        if (VerifyTools.isBlank(json)) {
            return json;
        }

        try {
            if (VerifyTools.isJsonObjectString(json)) {
                // 纯JSON Map字符串
                Object object = JsonTools.parseAsMap(json);
                return formatJson(object);
            }

            if (VerifyTools.isJsonArrayString(json)) {
                // 纯JSON List字符串
                Object object = JsonTools.parseAsMaps(json);
                return formatJson(object);
            }
        } catch (Exception ignore) {
        }

        return json;
    }

    /**
     * JSON格式化
     *
     * @param object 参数
     * @return JSON字符串
     */
    public static String formatJson(Object object) {
        // A new feature set is built on every call, with field names unquoted and pretty printing
        // on.
        JsonFeature.Serialization serialization = JsonFeature.serialization()
                .setQuoteFieldNames(false)
                .setPrettyFormat(true)
                .lockToUnmodifiable();
        return JsonTools.toJsonString(object, serialization);
    }


    /* ********************************************************************************************
     * XML文本格式化
     * ******************************************************************************************** */
    /**
     * XML格式化
     *
     * @param xml XML字符串
     * @return XML字符串
     */
    public static String formatXml(String xml) {
        if (VerifyTools.isBlank(xml)) {
            return xml;
        }

        // 非XML字符串时原样返回
        if (!VerifyTools.isXmlString(xml)) {
            return xml;
        }

        Reader reader = new StringReader(xml);

        // Closing a StringWriter declares IOException. That exception, like a failure while
        // formatting, returns the input unchanged.
        try (StringWriter writer = new StringWriter()) {
            formatXml(reader, writer);
            return writer.getBuffer().toString();
        } catch (IOException exception) {
            return xml;
        }
    }

    /**
     * XML格式化
     *
     * @param reader 字符输入流
     * @param writer 字符输出流
     * @throws IOException 异常
     */
    public static void formatXml(Reader reader, Writer writer) throws IOException {
        // indent is the current nesting depth. ignoreIndent is set when a '<' follows text rather
        // than '>', so the closing tag of an element like <b>x</b> stays on the same line without
        // extra indentation.
        int indent = 0;
        boolean ignoreIndent = false;
        boolean lastIsSpace = false;
        StringBuilder buffer = new StringBuilder();

        int index;
        // For "<a><b>x</b></a>" the writer receives "<a>\n", then "  <b>x</b>\n", and finally
        // "</a>". Each '<' right after '>' flushes the current line, and </b> is not indented
        // because it follows text.
        while ((index = reader.read()) >= 0) {
            char c = (char) index;

            // 忽略原有的换行符
            if (c == '\r' || c == '\n') {
                continue;
            }

            int bufSize = buffer.length();
            // lastChar comes from the buffer, not the raw input, so skipped line breaks and
            // collapsed whitespace are already accounted for.
            char lastChar = (bufSize == 0) ? '\0' : buffer.charAt(bufSize - 1);

            // 忽略紧跟在'<'或'>'之后的空白字符
            if ((lastChar == '<' || lastChar == '>')
                    && (c == ' ' || c == '\t' || c == '\f')) {
                continue;
            }

            // 上一个字符是'<'时, 判断标签类型
            if (lastChar == '<') {
                if (c == '/') {
                    // 结束标签
                    indent -= 1;
                    // The '<' already in the buffer is removed so that the indentation can be
                    // placed in front of it.
                    buffer.setLength(bufSize - 1);

                    if (!ignoreIndent) {
                        appendIndent(buffer, indent);
                    }
                    buffer.append('<').append(c);
                    continue;
                } else if (c == '?') {
                    // 标签配置类型正常输入
                    buffer.append(c);
                    continue;
                }

                // 退后一个位置, 添加缩进, 再重新放入'<'
                buffer.setLength(bufSize - 1);
                appendIndent(buffer, indent);
                buffer.append('<').append(c);
                // Depth rises only after the opening tag is indented; closing and self-closing
                // tags take it back, and "<!" comments and DOCTYPE leave it as it is.
                if (c != '!') {
                    indent += 1;
                }
                continue;
            }

            // Runs of spaces, tabs and form feeds collapse into a single space.
            if (c == ' ' || c == '\t' || c == '\f') {
                if (!lastIsSpace) {
                    buffer.append(' ');
                }
                lastIsSpace = true;
                continue;
            }
            lastIsSpace = false;

            // 开始标签
            if (c == '<') {
                // Only a '<' directly after '>' starts a new output line, ignoring skipped
                // whitespace and line breaks. A '<' after text stays on the current line.
                if (lastChar == '>') {
                    ignoreIndent = false;
                    // '<'前添加回车符, 打印当前行
                    buffer.append('\n');
                    writer.write(buffer.toString());
                    buffer.setLength(0);
                } else {
                    ignoreIndent = true;
                }
                buffer.append(c);
                continue;
            }

            // 标签结尾
            if (c == '>') {
                // The depth taken by the opening part of "<c/>" is given back here because '/'
                // comes right before '>'.
                buffer.append(c);
                // 如果上一个字符是/, 则是<a/>型自闭合标签
                if (lastChar == '/') {
                    // 自闭合标签, 缩进减一
                    indent -= 1;
                }
                continue;
            }

            // 其他字符直接追加
            buffer.append(c);
        }

        // The last line is written without a trailing newline.
        if (buffer.length() > 0) {
            writer.write(buffer.toString());
            buffer.setLength(0);
        }
        writer.flush();
    }

    /**
     * 添加缩进
     *
     * @param buffer buffer
     * @param indent indent
     */
    private static void appendIndent(StringBuilder buffer, int indent) {
        // Unbalanced closing tags can push indent below zero, and such levels add no indentation.
        if (indent <= 0) {
            return;
        }
        for (int i = 0; i < indent; i++) {
            buffer.append("  ");
        }
    }
}
