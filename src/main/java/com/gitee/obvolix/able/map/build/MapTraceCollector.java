/*
 * Gathers the errors and debug records raised while a map is built from fields and rules, and
 * renders them as an indented text report. Each add method turns its arguments into strings at
 * once through fieldToString, ruleToString, valueToString and makeMessage. Field, rule and value
 * entries are grouped under a FieldError found by exact field-string match, so repeated reports on
 * one field merge into one block. Batch errors go into a separate flat list with no merging.
 * collectAllErrorMessages prints every field block in insertion order and then every batch error,
 * choosing one-line or multi-line layout by a 50-character budget.
 */
package com.gitee.obvolix.able.map.build;

import com.gitee.obvolix.tools.logging.LogTools;
import com.gitee.obvolix.tools.utils.ConvertTools;
import com.gitee.obvolix.tools.utils.IndentTools;
import com.gitee.obvolix.tools.utils.NumberTools;
import com.gitee.obvolix.tools.utils.ReflectTools;
import com.gitee.obvolix.tools.utils.StringTools;
import com.gitee.obvolix.tools.utils.VerifyTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 错误收集工具<br>
 * 说明: <br>
 * <span><code>&lt;fieldPair&gt;              =&gt; 错误字段</code></span><br>
 * <span><code>  &lt;errorMessage&gt;       =&gt; 错误信息</code></span><br>
 * <span><code>  &lt;nestedErrorMessage&gt;=&gt; 多条错误信息, 每条错误则为该错误字段的嵌套子错误</code></span><br>
 * <span><code>  &lt;fieldRule&gt;          =&gt; 错误规则</code></span><br>
 * <span><code>    &lt;nestedErrorMessage&gt;=&gt; 多条错误信息, 每条错误则为该错误规则的嵌套子错误</code></span><br>
 * <span><code>    &lt;fieldValue&gt;       =&gt; 字段值 或 父Map值</code></span><br>
 * <span><code>      &lt;fieldRule&gt;     =&gt; 该规则的字段错误</code></span><br>
 * <span><code>        &lt;errorMessage&gt;=&gt; 该规则的字段错误</code></span><br>
 * <span><code>      &lt;fieldRule&gt;     =&gt; 该规则的字段错误</code></span><br>
 * <span><code>        &lt;errorMessage&gt;=&gt; 该规则的字段错误</code></span><br>
 */
class MapTraceCollector implements MapBuilder.TraceCollector {

    /** 默认的错误收集工具工厂 **/
    public static final MapBuilder.TraceCollector.Factory factory = new TraceCollectorFactory();

    /** 字段错误列表 **/
    protected final List<FieldError> fieldErrors = new ArrayList<>();

    /** 集合转换错误列表 **/
    protected final List<BatchError> batchErrors = new ArrayList<>();

    /**
     * 新增嵌套字段错误信息, 用于设置对象类型的自身错误信息<br>
     * field => errorType
     *
     * @param field 字段
     * @param errorType 错误信息
     * 
     */
    @Override
    public void addFieldError(MapBuilder.FieldPair field, String errorType) {
        // Passes a null message and an empty argument array, so makeMessage uses errorType alone
        // as the pattern.
        this.addFieldError(field, errorType, null, new Object[0]);
    }

    /**
     * 新增嵌套字段错误信息, 用于设置对象类型的自身错误信息<br>
     * field => errorType <br>
     * => message => exception.getMessage()
     *
     * @param field 字段
     * @param errorType 错误信息
     * @param e 异常信息
     * 
     */
    @Override
    public void addFieldError(MapBuilder.FieldPair field, String errorType, Throwable e) {
        // The throwable becomes the only element of args, so how it shows in the text depends on
        // the global log message maker.
        this.addFieldError(field, errorType, null, e);
    }

    /**
     * 新增嵌套字段错误信息, 用于设置对象类型的自身错误信息<br>
     * field => errorType, message
     *
     * @param field 字段
     * @param errorType 错误信息
     * @param message 错误描述
     * @param args 错误描述参数
     * 
     */
    @Override
    public void addFieldError(MapBuilder.FieldPair field, String errorType, String message, Object... args) {
        // The field string is the grouping key, so every self error for the same field text lands
        // in one FieldError.
        String fieldString = this.fieldToString(field);
        FieldError fieldError = this.resolveFieldError(fieldString);
        String errorMessage = this.makeMessage(errorType, message, args);
        // A blank message is dropped and an exact duplicate collapses in the set, but the
        // FieldError created above stays and still prints its field header.
        fieldError.addSelfError(errorMessage);
    }

    /**
     * 新增字段规则错误信息<br>
     * field => rule
     *
     * @param field 字段
     * @param rule 规则
     * @param errorType 错误信息
     * 
     */
    @Override
    public void addRuleError(MapBuilder.FieldPair field, MapBuilder.FieldRule rule, String errorType) {
        this.addRuleError(field, rule, errorType, null, new Object[0]);
    }

    /**
     * 新增字段规则错误信息<br>
     * field => rule => errorType <br>
     * => message => exception.getMessage()
     *
     * @param field 字段
     * @param rule 规则
     * @param errorType 错误信息
     * @param e 异常信息
     * 
     */
    @Override
    public void addRuleError(MapBuilder.FieldPair field, MapBuilder.FieldRule rule, String errorType, Throwable e) {
        this.addRuleError(field, rule, errorType, null, e);
    }

    /**
     * 新增字段规则错误信息<br>
     * field => rule => errorType, message
     *
     * @param field 字段
     * @param rule 规则
     * @param errorType 错误信息
     * @param message 错误描述
     * @param args 错误描述参数
     * 
     */
    @Override
    public void addRuleError(
            MapBuilder.FieldPair field, MapBuilder.FieldRule rule,
            String errorType, String message, Object... args) {
        // The rule string becomes a second-level key under the field, so messages for one field
        // and rule accumulate in a single RuleError.
        String fieldString = this.fieldToString(field);
        String ruleString = this.ruleToString(rule);
        
        FieldError fieldError = this.resolveFieldError(fieldString);
        String errorMessage = this.makeMessage(errorType, message, args);
        // Messages under one rule are deduplicated and keep the order they were first added.
        fieldError.addRuleError(ruleString, errorMessage);
    }

    /**
     * 新增值规则错误信息<br>
     * field => rule => parentPath => fieldValue => errorType
     *
     * @param field 字段
     * @param rule 规则
     * @param parentPath 父值所在路径
     * @param fieldValue 字段值
     * @param errorType 错误信息
     * 
     */
    @Override
    public void addValueError(MapBuilder.FieldPair field, MapBuilder.FieldRule rule,
            String parentPath, Object fieldValue, String errorType) {
        this.addValueError(field, rule, parentPath, fieldValue, errorType, null, new Object[0]);
    }

    /**
     * 新增值规则错误信息<br>
     * field => rule => parentPath => fieldValue => errorType <br>
     * => message => exception.getMessage()
     *
     * @param field 字段
     * @param rule 规则
     * @param parentPath 父值所在路径
     * @param fieldValue 字段值
     * @param errorType 错误信息
     * @param e 异常信息
     * 
     */
    @Override
    public void addValueError(MapBuilder.FieldPair field, MapBuilder.FieldRule rule,
            String parentPath, Object fieldValue, String errorType, Throwable e) {
        this.addValueError(field, rule, parentPath, fieldValue, errorType, null, e);
    }

    /**
     * 新增值规则错误信息<br>
     * field => rule => parentPath => fieldValue => errorType, message
     *
     * @param field 字段
     * @param rule 规则
     * @param parentPath 父值所在路径
     * @param fieldValue 字段值
     * @param errorType 错误信息
     * @param message 错误描述
     * @param args 错误描述参数
     * 
     */
    @Override
    public void addValueError(MapBuilder.FieldPair field, MapBuilder.FieldRule rule,
            String parentPath, Object fieldValue, String errorType,
            String message, Object... args) {
        String fieldString = this.fieldToString(field);
        String ruleString = this.ruleToString(rule);
        // The value is turned into text now, so later changes to the object do not alter the
        // report.
        String valueString = this.valueToString(fieldValue);
        
        FieldError fieldError = this.resolveFieldError(fieldString);
        String errorMessage = this.makeMessage(errorType, message, args);
        // resolveValueError rejects a blank path, so a top-level value is filed under "<root>"
        // instead of failing.
        if (VerifyTools.isBlank(parentPath)) {
            parentPath = "<root>";
        }
        // Value errors are grouped by parent path within the field, and each path's list keeps its
        // arrival order.
        fieldError.addValueError(ruleString, parentPath, valueString, errorMessage);
    }

    /**
     * 新增值规则校验记录<br>
     * field => rule => parentPath => fieldValue
     *
     * @param field 字段
     * @param rule 规则
     * @param parentPath 父值所在路径
     * @param fieldValue 字段值
     * 
     */
    @Override
    public void addValueDebug(MapBuilder.FieldPair field, MapBuilder.FieldRule rule,
            String parentPath, Object fieldValue) {
        // A debug record produces no error text but still creates the FieldError, so the collector
        // is no longer empty after this call.
        String fieldString = this.fieldToString(field);
        String ruleString = this.ruleToString(rule);
        String valueString = this.valueToString(fieldValue);
        
        FieldError fieldError = this.resolveFieldError(fieldString);
        
        if (VerifyTools.isBlank(parentPath)) {
            parentPath = "<root>";
        }
        // Debug and error items share one list per path; a debug item under a path makes that
        // path's error lines leave out the " <-- value" part.
        fieldError.addValueDebug(ruleString, parentPath, valueString);
    }

    /**
     * 新增集合转换错误信息<br>
     * batchType => sourceValue => errorType
     *
     * @param batchType 错误的集合类型
     * @param sourceValue 源值
     * @param errorType 错误信息
     * 
     */
    @Override
    public void addBatchError(String batchType, Object sourceValue, String errorType) {
        this.addBatchError(batchType, sourceValue, errorType, null, new Object[0]);
    }

    /**
     * 新增集合转换错误信息<br>
     * batchType => sourceValue => errorType <br>
     * => message => exception.getMessage()
     *
     * @param batchType 错误的集合类型
     * @param sourceValue 源值
     * @param errorType 错误信息
     * @param e 异常信息
     * 
     */
    @Override
    public void addBatchError(String batchType, Object sourceValue, String errorType, Throwable e) {
        this.addBatchError(batchType, sourceValue, errorType, null, e);
    }

    /**
     * 新增集合转换错误信息<br>
     * batchType => sourceValue => errorType, message
     *
     * @param batchType 错误的集合类型
     * @param sourceValue 源值
     * @param errorType 错误信息
     * @param message 错误描述
     * @param args 错误描述参数
     * 
     */
    @Override
    public void addBatchError(String batchType, Object sourceValue,
            String errorType, String message, Object... args) {
        // Each call appends a new entry; identical batch errors are not merged.
        String valueString = this.valueToString(sourceValue);
        String errorMessage = this.makeMessage(errorType, message, args);
        BatchError batchError = new BatchError(batchType, valueString, errorMessage);
        this.batchErrors.add(batchError);
    }

    /**
     * 是否空的记录呢<br>
     * 如果是空的, 则表示没有错误信息
     * 
     */
    @Override
    public boolean isEmpty() {
        // Only the two top-level lists are checked, so a field that has only debug records or
        // dropped blank messages still counts as non-empty.
        return this.fieldErrors.isEmpty() && this.batchErrors.isEmpty();
    }

    /**
     * 输出错误字符串<br>
     *
     * @return 返回错误结果字符串
     * 
     */
    @Override
    public String getAllTraceDetails() {
        // Starts the report at indent level zero.
        return this.getAllTraceDetails(0);
    }

    /**
     * 输出错误字符串<br>
     *
     * @param indent 缩进层级
     * @return 返回错误结果字符串
     * 
     */
    @Override
    public String getAllTraceDetails(int indent) {

        List<String> errorMessages = this.collectAllErrorMessages(indent);
        // Returns null rather than an empty string when no line was produced; otherwise the lines
        // are joined with newlines.
        return VerifyTools.isBlank(errorMessages) ? null : ConvertTools.joinToString(errorMessages, '\n');
    }

    /**
     * 收集所有错误信息为列表<br>
     *
     * @param indent 缩进层级
     * @return 返回错误信息列表
     * 
     */
    public List<String> collectAllErrorMessages(int indent) {

        // Lines are added in order: for each field its header, self errors, rule errors and value
        // groups; batch errors come last.
        List<String> result = new ArrayList<>();
        for (FieldError fieldError : this.fieldErrors) {

            // The field header sits at the base indent, and everything belonging to the field sits
            // at least one level deeper.
            String fieldString = VerifyTools.nvl(fieldError.getFieldString(), "<unknown field>");
            result.add(IndentTools.compact.indentAll(fieldString, indent));

            if (VerifyTools.isNotBlank(fieldError.getSelfErrors())) {
                for (String errorMessage : fieldError.getSelfErrors()) {
                    result.add(IndentTools.compact.indentAll(errorMessage, indent + 1));
                }
            }

            for (RuleError ruleError : fieldError.getRuleErrors()) {

                String ruleString = VerifyTools.nvl(ruleError.getRuleString(), "<unknown rule>");
                List<String> ruleErrors = ruleError.getErrorMessages();
                // A rule that has no messages, as added by the one-argument addRuleError, prints
                // as its bare name.
                if (VerifyTools.isBlank(ruleErrors)) {
                    result.add(IndentTools.compact.indentAll(ruleString, indent + 1));
                    continue;
                }

                // One message that fits is joined to the rule: "NotNull" (7 chars) and "value is
                // required" (17 chars) total 24, which is at most 50, so the output is "NotNull =>
                // value is required".
                if (ruleErrors.size() == 1 && this.canDisplayInline(ruleString, ruleErrors.get(0))) {
                    ruleString = ruleString + " => " + ruleErrors.get(0);
                    result.add(IndentTools.compact.indentAll(ruleString, indent + 1));
                    continue;
                }

                // Otherwise the rule heads its own line and every message sits one level deeper.
                result.add(IndentTools.compact.indentAll(ruleString, indent + 1));
                for (String errorMessage : ruleErrors) {
                    result.add(IndentTools.compact.indentAll(errorMessage, indent + 2));
                }
            }

            // Path headers are printed only when the field has more than one parent path; with one
            // path the items sit at indent+1, the same level as rules.
            boolean printFieldPath = fieldError.getValueErrors().size() > 1;
            for (Map.Entry<String, List<ValueItem>> entry : fieldError.getValueErrors().entrySet()) {

                String parentPath = entry.getKey();
                List<ValueItem> valueItems = entry.getValue();
                // Checks whether any debug item exists under this path, because debug lines
                // already show the value and error lines can then leave it out.
                boolean existDebug = false;
                for (ValueItem valueItem : valueItems) {
                    if (valueItem instanceof ValueDebug) {
                        existDebug = true;
                        break;
                    }
                }

                // With path headers, a header goes at indent+1 and its items at indent+2.
                int valueIndent = indent;
                if (printFieldPath) {
                    valueIndent++;
                    result.add(IndentTools.compact.indentAll(parentPath, valueIndent));
                }

                for (ValueItem valueItem : valueItems) {

                    // A null value string prints as "null", which also keeps canDisplayInline from
                    // getting null.
                    String valueString = VerifyTools.nvl(valueItem.getValueString(), "null");
                    if (valueItem instanceof ValueDebug) {
                        // Debug items always take one line as "rule => value", with no width
                        // check.
                        String lineText = valueItem.getRuleString() + " => " + valueString;
                        result.add(IndentTools.compact.indentAll(lineText, valueIndent + 1));
                        continue;
                    }

                    if (valueItem instanceof ValueError) {
                        String lineText = valueItem.getRuleString();
                        // Example: rule "Length" with value "\"abc\"" and no debug item gives
                        // "Length <-- \"abc\"".
                        if (!existDebug) {
                            lineText = lineText + " <-- " + valueString;
                        }

                        ValueError valueError = (ValueError) valueItem;
                        String errorString = VerifyTools.nvl(valueError.getErrorMessage(), "field value error");
                        // The width test counts only the value and the error, not the rule text:
                        // "\"abc\"" (5) plus "too short" (9) is 14, so the line becomes "Length
                        // <-- \"abc\" => too short".
                        if (this.canDisplayInline(valueString, errorString)) {
                            lineText = lineText + " => " + errorString;
                            result.add(IndentTools.compact.indentAll(lineText, valueIndent + 1));
                            continue;
                        }

                        // When the pair is too wide, the rule with its value and the error go on
                        // separate, progressively deeper lines.
                        result.add(IndentTools.compact.indentAll(lineText, valueIndent + 1));
                        result.add(IndentTools.compact.indentAll(errorString, valueIndent + 2));
                    }
                }
            }
        }

        // Batch errors follow every field block, each headed by its type at the base indent.
        for (BatchError batchError : this.batchErrors) {

            String batchType = VerifyTools.nvl(batchError.getBatchType(), "<unknown type>");
            result.add(IndentTools.compact.indentAll(batchType, indent));

            String valueString = VerifyTools.nvl(batchError.getSourceValues(), "null");
            String errorString = VerifyTools.nvl(batchError.getErrorMessage(), "batch value convert error");
            // The first line of the error is used only for the width test; the full error text is
            // still what gets printed inline.
            String firstError = StringTools.getPrefixAtFirst(errorString, '\n');
            if (this.canDisplayInline(valueString, firstError)) {
                // The value and the full error share one line at indent+1.
                errorString = valueString + " => " + errorString;
                result.add(IndentTools.compact.indentAll(errorString, indent + 1));
                continue;
            }

            // Too wide: the value goes at indent+1 and the error one level below it.
            result.add(IndentTools.compact.indentAll(valueString, indent + 1));
            result.add(IndentTools.compact.indentAll(errorString, indent + 2));
        }

        return result;
    }

    /**
     * 是否支持内联显示<br>
     * 如果字段值加关联错误信息的长度较短, 可以跟着规则后面
     *
     * @param string 字段值
     * @param error  关联错误
     * @return 是否支持内联显示
     */
    protected boolean canDisplayInline(String string, String error) {

        // Only the first line of the error counts: a 30-char value with "bad format\nat index 3"
        // counts 30 + 10 = 40, which fits. Both arguments must be non-null, which the callers
        // ensure with nvl defaults.
        error = StringTools.getPrefixAtFirst(error, '\n');
        return string.length() + error.length() <= 50;
    }

    /**
     * 获取字段错误信息, 不存在则新建<br>
     *
     * @param fieldString 字段
     * @return 返回字段错误信息
     * 
     */
    protected FieldError resolveFieldError(String fieldString) {

        // A linear scan with equals keeps first-seen order and merges entries whose field text
        // matches.
        for (FieldError item : this.fieldErrors) {
            if (item.fieldString.equals(fieldString)) {
                return item;
            }
        }

        FieldError fieldError = new FieldError(fieldString);
        this.fieldErrors.add(fieldError);
        return fieldError;
    }

    /**
     * 解析字段错误字符串<br>
     *
     * @param field 字段
     * @return 返回解析后的字符串
     * 
     */
    protected String fieldToString(MapBuilder.FieldPair field) {
        // The field must be non-null, and its toString text decides which entries merge.
        return field.toString();
    }

    /**
     * 解析规则错误字符串<br>
     *
     * @param rule 规则
     * @return 返回解析后的字符串
     * 
     */
    protected String ruleToString(MapBuilder.FieldRule rule) {
        // The rule must be non-null, and its toString text decides which RuleError and which value
        // line it uses.
        return rule.toString();
    }

    /**
     * 解析字段值字符串, 说明: <br>
     * 此值仅用于错误输出或日志追踪<br>
     * 此方法的主要作用说明如下:<br>
     * 1. 值的类型会作为错误信息的一部分输出<br>
     * 2. 限制值的最大显示字符串个数(中央化控制)<br>
     * 3. 规范字节数块等显示格式<br>
     *
     * @param value 字段值
     * @return 返回解析后的字符串
     * 
     */
    protected String valueToString(Object value) {

        // Null returns at once, so resolveValueType below never sees null from this path.
        if (value == null) {
            return "null";
        }

        // Character sequences of at most 60 chars are quoted; longer ones fall through to the
        // typed, shortened form below.
        if (value instanceof CharSequence) {
            if (value.toString().length() <= 60) {
                // Quotes are escaped, carriage returns removed and line feeds shown as \n, so the
                // value takes one line of the report.
                String string = StringTools.replace(value.toString(), "\"", "\\\"", "\r", "", "\n", "\\n");
                return "\"" + string + "\"";
            }
        } else if (ReflectTools.isPrimitive(value.getClass(), false)) {
            // Values that ReflectTools.isPrimitive accepts are printed bare, with no type label.
            return StringTools.toString(value);
        }

        // Other values get a type label in brackets ahead of their stringified text.
        String valueType = resolveValueType(value);
        String valueString = StringTools.stringify(value);
        int length = valueString.length();
        // Empty stringified text prints only the label with "(0B)", such as "[<type>(0B)]".
        if (length == 0) {
            return "[" + valueType + "(0B)]";
        } else if (length <= 60) {
            // Text of at most 60 chars follows the label in full, with line breaks flattened as
            // above.
            return "[" + valueType + "]" + StringTools.replace(valueString, "\r", "", "\n", "\\n");
        } else {
            // The size label comes from the character count of the stringified text passed to
            // toByteString, and the text itself is shortened by StringTools.ellipsis with a limit
            // of 60.
            String size = NumberTools.toByteString(length);
            String ellipsis = StringTools.ellipsis(valueString, 60);
            String string = StringTools.replace(ellipsis, "\r", "", "\n", "\\n");
            return "[" + valueType + "(" + size + ")]" + string;
        }
    }

    /**
     * 创建消息<br>
     *
     * @param errorType    异常类型
     * @param message      原始异常消息
     * @param args         参数列表
     * @return 返回创建后的消息
     */
    protected String makeMessage(String errorType, String message, Object... args) {

        // A blank message leaves errorType alone; otherwise the pattern becomes "errorType,
        // message", such as "Type mismatch, expected number", before args are filled in.
        String pattern = VerifyTools.isBlank(message) ? errorType : errorType + ", " + message;
        return LogTools.global.maker().makeMessage(pattern, args);
    }

    /**
     * 解析值的类型<br>
     *
     * @param value 检测值
     * @return 返回解析后的类型
     */
    protected static String resolveValueType(Object value) {

    	// Gives "null" for a null value.
    	if (value == null) {
    		return "null";
    	}

        StringBuilder buffer = new StringBuilder();
        // The runtime class signature is always first; collections and maps then add generic hints
        // and a size.
        buffer.append(ReflectTools.getTypeLogSignature(value.getClass()));

        // Element type inference skips nulls, takes the first non-null class, keeps it for the
        // same class or subclasses, widens to a superclass, and gives up on unrelated classes.
        if (value instanceof Collection) {
            List<Object> list = ConvertTools.parseList(value);
            Class<?> elemClass = null;
            for (Object item : list) {
                if (item == null) {
                    continue;
                } else if (elemClass == null) {
                    elemClass = item.getClass();
                } else if (elemClass == item.getClass() || elemClass.isInstance(item)) {
                    continue;
                } else if (item.getClass().isAssignableFrom(elemClass)) {
                    // Widening example: a subclass item first and then a base-class item makes the
                    // base class the element type.
                    elemClass = item.getClass();
                } else {
                    // Unrelated classes, such as Integer then Long, end the scan and print "<?>".
                    elemClass = Object.class;
                    break;
                }
            }
            // No non-null element, as in an empty or all-null collection, also prints "<?>".
            if (elemClass == null || elemClass == Object.class) {
                buffer.append('<').append('?').append('>');
            } else {
                buffer.append('<').append(ReflectTools.getTypeLogSignature(elemClass)).append('>');
            }
            // The count is the size of the parsed list, nulls included.
            buffer.append('[').append(list.size()).append(']');

        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            Class<?> keyClass = null;
            Class<?> valueClass = null;
            // Keys are handled before values in each pass because the value branch uses continue;
            // putting values first would skip key inference for that entry.
            for (Map.Entry<?, ?> entry : map.entrySet()) {

                Object mapKey = entry.getKey();
                Object mapValue = entry.getValue();
                if (mapKey == null) {
                    // 空键不参与类型推断
                } else if (keyClass == null) {
                    keyClass = mapKey.getClass();
                } else if (keyClass == mapKey.getClass() || keyClass.isInstance(mapKey)) {
                    // 类型兼容, 保持不变
                } else if (mapKey.getClass().isAssignableFrom(keyClass)) {
                    keyClass = mapKey.getClass();
                } else {
                    // Unlike the collection case the loop does not stop; once Object is reached,
                    // isInstance keeps it there for every later key.
                    keyClass = Object.class;
                }

                if (mapValue == null) {
                    continue;
                } else if (valueClass == null) {
                    valueClass = mapValue.getClass();
                } else if (valueClass == mapValue.getClass() || valueClass.isInstance(mapValue)) {
                    continue;
                } else if (mapValue.getClass().isAssignableFrom(valueClass)) {
                    valueClass = mapValue.getClass();
                } else {
                    // Conflicting values likewise settle on Object, which later values cannot
                    // narrow again.
                    valueClass = Object.class;
                }
            }
            // Prints "<K, V>[size]", with "?" for a side that is unknown or mixed.
            if (keyClass == null || keyClass == Object.class) {
                buffer.append('<').append('?');
            } else {
                buffer.append('<').append(ReflectTools.getTypeLogSignature(keyClass));
            }
            if (valueClass == null || valueClass == Object.class) {
                buffer.append(',').append(' ').append('?').append('>');
            } else {
                buffer.append(',').append(' ').append(ReflectTools.getTypeLogSignature(valueClass)).append('>');
            }
            buffer.append('[').append(map.size()).append(']');
        }
        return buffer.toString();
    }

    /**
     * 字段错误信息
     *
     */
    protected static class FieldError {

        /** 字段字符串 **/
        private final String fieldString;

        /** 字段自身错误列表 **/
        private final Set<String> selfErrors = new LinkedHashSet<>();

        /** 字段规则错误列表 **/
        private final List<RuleError> ruleErrors = new ArrayList<>();

        /** 字段值错误列表 **/
        private final Map<String, List<ValueItem>> valueErrors = new LinkedHashMap<>();

        /**
         * 标准构造函数<br>
         *
         * @param fieldString 字段内容
         * 
         */
        public FieldError(String fieldString) {
            // Holds everything reported for one field text; selfErrors and ruleErrors keep
            // first-seen order, and valueErrors is keyed by parent path.
            this.fieldString = fieldString;
        }

        /**
         * 添加字段自身错误<br>
         *
         * @param errorMessage 错误信息
         * 
         */
        public void addSelfError(String errorMessage) {

            // Blank messages are skipped, and duplicates collapse because selfErrors is a
            // LinkedHashSet.
            if (VerifyTools.isNotBlank(errorMessage)) {
                this.selfErrors.add(errorMessage);
            }
        }

        /**
         * 获取字段字符串<br>
         * 
         */
        public String getFieldString() {
            return this.fieldString;
        }

        /**
         * 字段自身错误列表<br>
         * 
         */
        public List<String> getSelfErrors() {
            // Returns a copy, so the caller cannot change the stored set.
            return new ArrayList<>(this.selfErrors);
        }

        /**
         * 添加字段规则错误<br>
         *
         * @param ruleString 规则内容
         * 
         */
        public void addRuleError(String ruleString) {
            // Only makes sure the RuleError exists; it then prints as a bare rule name.
            this.resolveRuleError(ruleString);
        }

        /**
         * 添加字段规则错误<br>
         *
         * @param ruleString   规则内容
         * @param errorMessage 错误信息
         * 
         */
        public void addRuleError(String ruleString, String errorMessage) {
            // Finds or creates the rule entry first, then adds the message, which is skipped when
            // blank.
            this.resolveRuleError(ruleString).addErrorMessage(errorMessage);
        }

        /**
         * 获取规则错误信息, 不存在则新加<br>
         *
         * @param ruleString 规则内容
         * @return 返回字段规则错误
         * 
         */
        protected RuleError resolveRuleError(String ruleString) {

            // A linear scan by exact rule text, so the same rule reported twice for one field
            // shares one entry.
            for (RuleError item : this.ruleErrors) {
                if (item.ruleString.equals(ruleString)) {
                    return item;
                }
            }

            RuleError ruleError = new RuleError(ruleString);
            this.ruleErrors.add(ruleError);
            return ruleError;
        }

        /**
         * 规则错误列表<br>
         * 
         */
        public List<RuleError> getRuleErrors() {
            // Returns the live list, which the report reads directly.
            return this.ruleErrors;
        }

        /**
         * 添加值错误信息
         *
         * @param ruleString   字段规则
         * @param parentPath   规则字段的父值所在路径
         * @param valueString  字段值
         * @param errorMessage 错误信息
         * 
         */
        public void addValueError(String ruleString, String parentPath, String valueString, String errorMessage) {
            this.resolveValueError(parentPath).add(new ValueError(ruleString, valueString, errorMessage));
        }

        /**
         * 添加值校验记录
         *
         * @param ruleString   字段规则
         * @param parentPath   规则字段的父值所在路径
         * @param valueString  字段值
         */
        public void addValueDebug(String ruleString, String parentPath, String valueString) {
            this.resolveValueError(parentPath).add(new ValueDebug(ruleString, valueString));
        }

        /**
         * 获取值错误列表, 不存在则新建<br>
         * 
         */
        protected List<ValueItem> resolveValueError(String parentPath) {

            // A blank path is rejected here, which is why the outer add methods turn blank paths
            // into "<root>".
            VerifyTools.requireNotBlank(parentPath, "parentPath");

            // Reuses the list for a known path, so errors and debug items for one path stay
            // together in arrival order.
            if (this.valueErrors.containsKey(parentPath)) {
                return this.valueErrors.get(parentPath);
            }

            List<ValueItem> list = new ArrayList<>();
            this.valueErrors.put(parentPath, list);
            return list;
        }

        /**
         * 规则值校验失败信息<br>
         * 
         * @return 返回 valueErrors.
         */
        public Map<String, List<ValueItem>> getValueErrors() {
            // Returns the live map; its size decides whether path headers are printed.
            return this.valueErrors;
        }
    }

    /**
     * 字段规则错误信息
     *
     */
    protected static class RuleError {

        /** 规则字符串 **/
        private final String ruleString;

        /** 错误信息 **/
        private final Set<String> errorMessages = new LinkedHashSet<>();

        /**
         * 标准构造函数<br>
         *
         * @param ruleString 规则字符串
         * 
         */
        public RuleError(String ruleString) {
            // Keys one rule's messages within a field.
            this.ruleString = ruleString;
        }

        /**
         * 获取规则字符串<br>
         * 
         */
        public String getRuleString() {
            return this.ruleString;
        }

        /**
         * 添加错误信息<br>
         *
         * @param errorMessage 错误信息
         * 
         */
        public void addErrorMessage(String errorMessage) {

            // Blank messages are dropped, and repeats are merged by the LinkedHashSet.
            if (VerifyTools.isNotBlank(errorMessage)) {
                this.errorMessages.add(errorMessage);
            }
        }

        /**
         * 获取错误信息列表<br>
         * 
         */
        public List<String> getErrorMessages() {
            // Returns a copy, so its size and order can be read without touching the set.
            return new ArrayList<>(this.errorMessages);
        }
    }

    /**
     * 字段规则值
     * 
     */
    protected abstract static class ValueItem {

        /** 规则字符串 **/
        private final String ruleString;

        /** 值字符串 **/
        private final String valueString;

        /**
         * 标准构造函数<br>
         *
         * @param ruleString  规则字符串
         * @param valueString 值字符串
         * 
         */
        protected ValueItem(String ruleString, String valueString) {
            // Shared by debug and error items: the rule text and the value text already built by
            // valueToString.
            this.ruleString = ruleString;
            this.valueString = valueString;
        }

        /**
         * 获取规则字符串<br>
         * 
         */
        public String getRuleString() {
            return this.ruleString;
        }

        /**
         * 获取值字符串<br>
         * 
         */
        public String getValueString() {
            return this.valueString;
        }
    }

    /**
     * 字段规则值调试
     * 
     */
    protected static class ValueDebug extends ValueItem {

        /**
         * 标准构造函数<br>
         *
         * @param ruleString   字段规则
         * @param valueString  字段值
         */
        protected ValueDebug(String ruleString, String valueString) {
            // Marks a checked value with no error; it renders as "rule => value" and hides values
            // on error lines under the same path.
            super(ruleString, valueString);
        }
    }

    /**
     * 字段规则错误值
     * 
     */
    protected static class ValueError extends ValueItem {

        /** 错误信息 **/
        private final String errorMessage;

        /**
         * 标准构造函数<br>
         *
         * @param ruleString   字段规则
         * @param valueString  字段值
         * @param errorMessage 错误信息
         * 
         */
        protected ValueError(String ruleString, String valueString, String errorMessage) {
            super(ruleString, valueString);
            // The message may be null; the report then prints "field value error".
            this.errorMessage = errorMessage;
        }

        /**
         * 获取错误信息<br>
         * 
         */
        public String getErrorMessage() {
            return this.errorMessage;
        }
    }

    /**
     * 批量转换错误值
     * 
     */
    protected static class BatchError {

        /** 错误集合类型 **/
        private final String batchType;

        /** 源值字符串 **/
        private final String sourceValues;

        /** 错误信息 **/
        private final String errorMessage;

        /**
         * 标准构造函数<br>
         *
         * @param batchType    错误集合类型
         * @param sourceValues 源值字符串
         * @param errorMessage 错误信息
         * 
         */
        protected BatchError(String batchType, String sourceValues, String errorMessage) {
            // The value is already stringified; null type or error falls back to defaults when
            // rendered.
            this.batchType = batchType;
            this.sourceValues = sourceValues;
            this.errorMessage = errorMessage;
        }

        /**
         * 错误集合类型<br>
         * 
         */
        public String getBatchType() {
            return this.batchType;
        }

        /**
         * 源值字符串<br>
         * 
         */
        public String getSourceValues() {
            return this.sourceValues;
        }

        /**
         * 错误信息<br>
         * 
         */
        public String getErrorMessage() {
            return this.errorMessage;
        }
    }

    /**
     * 对象错误收集工具工厂
     * 
     */
    protected static class TraceCollectorFactory implements MapBuilder.TraceCollector.Factory {

        /**
         * 构建对象错误收集工具<br>
         *
         * @return 返回对象错误收集工具
         */
        @Override
        public MapBuilder.TraceCollector createTraceCollector() {
            // Each call returns a new collector with empty lists, so separate builds keep separate
            // reports.
            return new MapTraceCollector();
        }
    }
}
