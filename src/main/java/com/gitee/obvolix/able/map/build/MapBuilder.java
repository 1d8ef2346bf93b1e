package com.gitee.obvolix.able.map.build;

import com.gitee.obvolix.able.beans.KeyValue;
import com.gitee.obvolix.tools.beans.MapPlus;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 按字段规则构建Map<br>
 * 规则表达式: <code>head -&gt; @rule(params) -&gt; @rule ...</code><br>
 * head为 <code>${path}</code> 或直接的字段路径(如 user.name); 以@开头的表达式没有head, 初始值为null<br>
 * <code>@as(type)</code> 等同于无参数的 <code>@type</code>
 */
public interface MapBuilder {

    /**
     * 默认实现(已注册全部字段规则解析器)
     */
    MapBuilder defaults = new MapBuilderInstance(
            FieldResolverForMath.defaults, FieldResolverForNumber.defaults, FieldResolverForNvl.defaults,
            FieldResolverForPend.defaults, new FieldResolverForRandom(), FieldResolverForRate.defaults,
            FieldResolverForReplace.defaults, FieldResolverForSubstring.defaults);

    /**
     * 错误收集工具工厂
     */
    TraceCollector.Factory traces = MapTraceCollector.factory;

    /**
     * 按字段规则构建Map
     *
     * @param source     源Map
     * @param fieldRules 字段规则(key=目标字段, value=规则表达式)
     * @param mode       字段模式
     * @param traces     错误收集工具
     * @return 新的Map, 每条规则一个字段(规则格式错误的字段除外)
     */
    Map<String, Object> build(Map<String, ?> source, Map<String, String> fieldRules, FieldMode mode,
            TraceCollector traces);

    /**
     * 按字段规则批量构建Map
     *
     * @param sources    源Map列表(不是Map的元素将被跳过并记录错误)
     * @param fieldRules 字段规则(key=目标字段, value=规则表达式)
     * @param mode       字段模式
     * @param traces     错误收集工具
     * @return 构建结果列表
     */
    List<Map<String, Object>> build(Collection<?> sources, Map<String, String> fieldRules, FieldMode mode,
            TraceCollector traces);



    // ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ----

    /**
     * 字段模式
     */
    enum FieldMode {
        /** 记录错误及每个规则步骤之后的值 **/
        A,
        /** 只记录错误 **/
        B
    }

    /**
     * 字段规则解析器
     */
    interface FieldResolver {

        /**
         * 解析字段值
         *
         * @param fieldValue 字段值
         * @param rule       字段规则
         * @param context    字段上下文
         * @return 解析后的值
         */
        Object resolveFieldValue(Object fieldValue, FieldRule rule, FieldContext context);
    }

    /**
     * 字段规则, toString() = @type(p1, p2)
     */
    interface FieldRule {

        /** 规则类型 **/
        String getRuleType();

        /** 规则参数(不会为null, 引号原样保留) **/
        List<String> getParams();

        /** 以指定的类型和参数模拟一个新规则 **/
        FieldRule mockAs(String ruleType, List<String> params);
    }

    /**
     * 字段配置, toString() = field = expression
     */
    interface FieldPair {

        /** 目标字段 **/
        String getConfigField();
    }

    /**
     * 字段解析结果
     */
    interface FieldResult {

        /** 字段值 **/
        Object getFieldValue();
    }

    /**
     * 字段上下文
     */
    interface FieldContext {

        /** 当前字段配置 **/
        FieldPair field();

        /** 同一次构建共用的变量 **/
        MapPlus variables();

        /** 查找规则解析器, 未注册时返回null **/
        FieldResolver findFieldRuleResolver(String ruleType);

        /** 以当前模式解析另一个表达式(同一个源Map) **/
        FieldResult parseFieldValue(String expression);

        /** 以指定模式解析另一个表达式(同一个源Map) **/
        FieldResult parseFieldValue(String expression, FieldMode mode);

        /**
         * 解析对象实例表达式 new Name()<br>
         * 不是实例表达式时返回null; 没有包名时从java.lang和java.util中查找; 创建失败时值为null
         */
        KeyValue<Object> parseNewInstance(String text);

        /** 记录规则参数错误 **/
        void addRuleParamError(String message, Object... args);

        /** 记录规则参数错误 **/
        void addRuleParamError(Throwable e);

        /** 记录值类型错误 **/
        void addValueTypeError(String message);

        /** 记录值转换错误 **/
        void addValueConvertError(String message);

        /** 记录值转换错误 **/
        void addValueConvertError(Throwable e);
    }

    /**
     * 错误收集工具
     */
    interface TraceCollector {

        /** 新增字段错误 **/
        void addFieldError(FieldPair field, String errorType);

        /** 新增字段错误 **/
        void addFieldError(FieldPair field, String errorType, Throwable e);

        /** 新增字段错误 **/
        void addFieldError(FieldPair field, String errorType, String message, Object... args);

        /** 新增字段规则错误 **/
        void addRuleError(FieldPair field, FieldRule rule, String errorType);

        /** 新增字段规则错误 **/
        void addRuleError(FieldPair field, FieldRule rule, String errorType, Throwable e);

        /** 新增字段规则错误 **/
        void addRuleError(FieldPair field, FieldRule rule, String errorType, String message, Object... args);

        /** 新增值规则错误 **/
        void addValueError(FieldPair field, FieldRule rule, String parentPath, Object fieldValue, String errorType);

        /** 新增值规则错误 **/
        void addValueError(FieldPair field, FieldRule rule, String parentPath, Object fieldValue, String errorType,
                Throwable e);

        /** 新增值规则错误 **/
        void addValueError(FieldPair field, FieldRule rule, String parentPath, Object fieldValue, String errorType,
                String message, Object... args);

        /** 新增值规则校验记录 **/
        void addValueDebug(FieldPair field, FieldRule rule, String parentPath, Object fieldValue);

        /** 新增集合转换错误 **/
        void addBatchError(String batchType, Object sourceValue, String errorType);

        /** 新增集合转换错误 **/
        void addBatchError(String batchType, Object sourceValue, String errorType, Throwable e);

        /** 新增集合转换错误 **/
        void addBatchError(String batchType, Object sourceValue, String errorType, String message, Object... args);

        /** 是否没有任何记录 **/
        boolean isEmpty();

        /** 输出全部记录, 没有记录时返回null **/
        String getAllTraceDetails();

        /** 输出全部记录, 没有记录时返回null **/
        String getAllTraceDetails(int indent);

        /**
         * 错误收集工具工厂
         */
        interface Factory {

            /** 创建错误收集工具 **/
            TraceCollector createTraceCollector();
        }
    }
}
