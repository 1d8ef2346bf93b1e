/*
 * Checks that the first rule parameter is numeric, then delegates to whichever resolver the
 * context holds for "multiply". It passes a rule retyped as multiply that carries the same
 * parameters. The result and any further error reporting come from that resolver.
 */
package com.gitee.obvolix.able.map.build;

import com.gitee.obvolix.able.annotations.Supports;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldContext;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldResolver;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldRule;
import com.gitee.obvolix.tools.utils.StringTools;
import com.gitee.obvolix.tools.utils.VerifyTools;

/** 生成某个字段的率值(multiply)
 * <p>第1个参数为数字形式的换算率, 转换为 multiply 规则处理
 *
 */
@Supports("rate")
public class FieldResolverForRate implements FieldResolver {

	/** 默认实例(无状态, 可共用) **/
	public static final FieldResolverForRate defaults = new FieldResolverForRate();

	@Override
	public Object resolveFieldValue(Object fieldValue, FieldRule rule, FieldContext context) {
		// 参数必填
		if (VerifyTools.isBlank(rule.getParams())) {
			context.addRuleParamError("param must not be null");
			return fieldValue;
		}
		// 第一个参数必须是数字
		if (!StringTools.isNumber(rule.getParams().get(0))) {
			context.addRuleParamError("rate must not be number");
			return fieldValue;
		}
		// 转换为 @multiply 规则
		String ruleType = "multiply";
		FieldRule multiply = rule.mockAs(ruleType, rule.getParams());
		// The lookup is by type string alone, so the resolver registered under "multiply" decides
		// how the rate is applied.
		FieldResolver resolver = context.findFieldRuleResolver(ruleType);
		return resolver.resolveFieldValue(fieldValue, multiply, context);
	}

}
