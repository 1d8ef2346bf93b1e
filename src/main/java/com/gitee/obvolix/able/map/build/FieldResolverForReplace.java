/*
 * Turns the field value into a string and applies a regular-expression replacement built from two
 * rule parameters, with surrounding quotes removed from each. The RegexpStringReplacer is cached
 * in the context's variables map under a key made from the raw parameters, so repeated rules on
 * the same context reuse it. An invalid pattern is recorded as a rule error and returns the
 * original value. Any other failure is recorded as a conversion error and gives null.
 */
package com.gitee.obvolix.able.map.build;

import com.gitee.obvolix.able.annotations.Supports;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldContext;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldResolver;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldRule;
import com.gitee.obvolix.able.matches.RegexpStringReplacer;
import com.gitee.obvolix.able.matches.StringReplacer;
import com.gitee.obvolix.tools.beans.MapPlus;
import com.gitee.obvolix.tools.parse.StringParser;
import com.gitee.obvolix.tools.utils.StringTools;

import java.util.List;
import java.util.regex.PatternSyntaxException;

/** 字段值替换
 * <p>参数: regexp, replacement (均可用引号包裹)
 * <p>按正则表达式替换字段值中匹配的内容
 *
 */
@Supports({ "replace" })
public class FieldResolverForReplace implements FieldResolver {

	/** 默认实例(无状态, 可共用) **/
	public static final FieldResolverForReplace defaults = new FieldResolverForReplace();

	@Override
	public Object resolveFieldValue(Object fieldValue, FieldRule rule, FieldContext context) {
		if (rule.getParams() == null || rule.getParams().size() != 2) {
			context.addRuleParamError("requires 2 params: regexp, replacement");
			return fieldValue;
		}
		String string = StringTools.toString(fieldValue);
		try {
			StringReplacer replacer = parseStringReplacer(rule, context);
			return replacer.replace(string);
		} catch (PatternSyntaxException e) {
			context.addRuleParamError(e);
			return fieldValue;
		} catch (Exception e) {
			context.addValueConvertError(e);
			return null;
		}
	}

	/** 从规则中解析字符串替换器 **/
	protected StringReplacer parseStringReplacer(FieldRule rule, FieldContext context) {
		List<String> params = rule.getParams();
		// The key joins a fixed label and both raw parameters with ':', so one pattern and
		// replacement pair maps to one cached replacer.
		String cacheKey = StringTools.concat(':', "StringReplacer", params.get(0), params.get(1));
		MapPlus variables = context.variables();
		if (variables.containsKey(cacheKey)) {
			return variables.getValue(cacheKey, StringReplacer.class);
		}
		// Quotes are removed only when building, so '"a"' and 'a' are cached under different keys
		// even though they build the same replacer.
		String pattern = StringParser.unwrapQuotationMark(params.get(0));
		String replacement = StringParser.unwrapQuotationMark(params.get(1));
		StringReplacer replacer = new RegexpStringReplacer(pattern, replacement);
		variables.put(cacheKey, replacer);
		return replacer;
	}

}
