/*
 * Converts a field value to a number, either directly or by parsing a string in a format built
 * from the rule parameters. Nulls pass through and Numbers come back as they are. Without
 * parameters, strings go through NumberTools.toNumber and Dates become epoch milliseconds. With
 * parameters, only character sequences are parsed, using a NumberTools.FormatInfo built from them.
 * Conversion failures are recorded and give null, while a bad format parameter is recorded as a
 * rule error and returns the value unchanged.
 */
package com.gitee.obvolix.able.map.build;

import com.gitee.obvolix.able.annotations.Supports;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldContext;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldResolver;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldRule;
import com.gitee.obvolix.tools.utils.NumberTools;
import com.gitee.obvolix.tools.utils.VerifyTools;

import java.util.Date;

/** 数字/格式化的数字
 * <p>无参数时直接转换为数字(日期转换为毫秒数)
 * <p>有参数时按参数指定的格式解析数字字符串
 */
@Supports({ "number" })
public class FieldResolverForNumber implements FieldResolver {

	/** 默认实例(无状态, 可共用) **/
	public static final FieldResolverForNumber defaults = new FieldResolverForNumber();

	@Override
	public Object resolveFieldValue(Object fieldValue, FieldRule rule, FieldContext context) {
		if (fieldValue == null) {
			return null;
		} else if (fieldValue instanceof Number) {
			// Numbers are returned unchanged even when format parameters are given.
			return fieldValue;
		} else if (VerifyTools.isBlank(rule.getParams())) {
			if (fieldValue instanceof CharSequence) {
				try {
					return NumberTools.toNumber(fieldValue.toString());
				} catch (NumberFormatException e) {
					context.addValueConvertError("expected numeric string");
					return null;
				}
			} else if (fieldValue instanceof Date) {
				return ((Date) fieldValue).getTime();
			} else {
				context.addValueTypeError("expected numeric string");
				return null;
			}
		} else if (!(fieldValue instanceof CharSequence)) {
			// With format parameters present, only text can be parsed, so a Date is rejected here
			// even though it converts when no parameters are given.
			context.addValueTypeError("expected numeric string");
			return null;
		}
		NumberTools.FormatInfo formatInfo;
		try {
			// The format is rebuilt from the parameters on every call.
			formatInfo = NumberTools.FormatInfo.valueOf(rule.getParams());
		} catch (IllegalArgumentException e) {
			context.addRuleParamError(e);
			return fieldValue;
		}
		try {
			return NumberTools.parse(fieldValue.toString(), formatInfo);
		} catch (NumberFormatException e) {
			context.addValueConvertError("expected numeric string");
			return null;
		}
	}

}
