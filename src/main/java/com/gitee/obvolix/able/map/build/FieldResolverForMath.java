/*
 * Applies addition, subtraction, multiplication or division with BigDecimal, choosing the
 * operation by the rule type. The operands are the current field value and the first rule
 * parameter. That parameter is either a numeric literal or a field expression, which is resolved
 * through the context with a number conversion chained on. Parameter problems are recorded as rule
 * errors and leave the value unchanged. A non-numeric field value or a zero divisor is recorded as
 * a value error and gives null.
 */
package com.gitee.obvolix.able.map.build;

import com.gitee.obvolix.able.annotations.Supports;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldContext;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldResolver;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldResult;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldRule;
import com.gitee.obvolix.tools.utils.NumberTools;
import com.gitee.obvolix.tools.utils.RuleTools;
import com.gitee.obvolix.tools.utils.StringTools;
import com.gitee.obvolix.tools.utils.VerifyTools;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** 数学运算
 * <p>支持: add, subtract, multiply, divide
 * <p>第1个参数为数字, 或字段表达式(解析后期望为数字)
 * <p>除法默认保留4位小数(四舍五入)并清除末尾的0; 第2个参数可指定保留的小数位数
 */
@Supports({ "add", "subtract", "multiply", "divide" })
public class FieldResolverForMath implements FieldResolver {

	/** 默认实例(无状态, 可共用) **/
	public static final FieldResolverForMath defaults = new FieldResolverForMath();

	// The parameter check runs before the null check, so a missing parameter is reported even when
	// the field value is null.
	@Override
	public Object resolveFieldValue(Object fieldValue, FieldRule rule, FieldContext context) {
		// 参数必填
		if (VerifyTools.isBlank(rule.getParams())) {
			context.addRuleParamError("param must not be null");
			return fieldValue;
		}
		if (fieldValue == null) {
			return null;
		}

		// 期望当前字段是数字类型，或数字格式的字符串
		BigDecimal source;
		if (fieldValue instanceof Number) {
			// Going through toString keeps the digits as printed, so a Double 0.1 becomes 0.1
			// rather than its full binary expansion.
			source = new BigDecimal(fieldValue.toString());
		} else if (fieldValue instanceof CharSequence) {
			try {
				source = new BigDecimal(fieldValue.toString());
			} catch (NumberFormatException e) {
				context.addValueTypeError("expected type is number");
				return null;
			}
		} else {
			context.addValueTypeError("expected type is number");
			return null;
		}

		String paramValue = rule.getParams().get(0);
		// A null result means the parameter is not a field expression, so it is read as a literal
		// number.
		String paramField = RuleTools.unwrapFieldExpression(paramValue);
		BigDecimal another;
		if (paramField == null) {
			// 非规则文本，自行判断为数字
			try {
				another = new BigDecimal(paramValue);
			} catch (NumberFormatException ex) {
				context.addRuleParamError("expected type is number");
				return fieldValue;
			}
		} else {
			// 字段规则，解析后期望为数字
			String expression = paramValue + " -> @as(number)";
			// The "-> @as(number)" suffix chains a number conversion onto the referenced field. A
			// null result returns the current value without recording any error.
			FieldResult item = context.parseFieldValue(expression);
			if (item.getFieldValue() == null) {
				return fieldValue;
			}
			if (!(item.getFieldValue() instanceof Number)) {
				context.addRuleParamError("expected {} value is number", paramValue);
				return fieldValue;
			}
			another = new BigDecimal(item.getFieldValue().toString());
		}

		switch (rule.getRuleType()) {
			case "add":
				return source.add(another);
			case "subtract":
				return source.subtract(another);
			case "multiply":
				return source.multiply(another);
			case "divide":
				// compareTo is used because BigDecimal.equals also compares scale and would not
				// match 0.00 against ZERO.
				if (another.compareTo(BigDecimal.ZERO) == 0) {
					context.addValueTypeError("divisor cannot be zero");
					return null;
				}
				int scale = 4;
				boolean clearTrailingZeros = true;
				// A digits-only second parameter fixes the scale and keeps trailing zeros. For
				// example, 10 / 4 gives 2.5 by default (2.5000 trimmed), but 2.50 with a second
				// parameter of 2.
				if (rule.getParams().size() > 1 && StringTools.isDigit(rule.getParams().get(1))) {
					scale = Integer.parseInt(rule.getParams().get(1));
					clearTrailingZeros = false;
				}
				// HALF_UP rounds the last kept digit, e.g. 2 / 3 at scale 4 gives 0.6667.
				BigDecimal result = source.divide(another, scale, RoundingMode.HALF_UP);
				if (clearTrailingZeros) {
					return NumberTools.clearTrailingZeros(result);
				}
				return result;
			default:
				// Reached only for rule types outside the four handled cases.
				context.addRuleParamError("not supported");
				return fieldValue;
		}
	}

}
