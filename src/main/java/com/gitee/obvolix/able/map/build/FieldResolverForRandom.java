/*
 * Generates a random value from exactly two rule parameters, ignoring the incoming field value.
 * When the first parameter is all digits, both parameters are bounds of a numeric range, swapped
 * if reversed, and RandomTools.generateNumber picks the value. Otherwise the first parameter names
 * a character set and the second a length from 1 to 128, and the matching RandomTools generator
 * builds the string. Each parameter problem is recorded on the context and yields null.
 */
package com.gitee.obvolix.able.map.build;

import com.gitee.obvolix.able.annotations.Supports;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldContext;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldResolver;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldRule;
import com.gitee.obvolix.tools.utils.ConvertTools;
import com.gitee.obvolix.tools.utils.NumberTools;
import com.gitee.obvolix.tools.utils.RandomTools;
import com.gitee.obvolix.tools.utils.StringTools;

import java.util.List;

/** 随机关键字处理
 *
 * <p>参数: type, length
 * <p>type可为: digit/number/numeric, alphabet, ascii/string/alphanumeric, readable, hex
 * <p>当type为数字时, 两个参数分别为随机范围的起始值和结束值
 *
 */
@Supports("random")
public class FieldResolverForRandom implements FieldResolver {

	@Override
	public Object resolveFieldValue(Object fieldValue, FieldRule rule, FieldContext context) {
		List<String> params = rule.getParams();
		// Both forms share this check, so "5, 10" and "hex, 16" both need a digits-only second
		// parameter.
		if (params == null || params.size() != 2) {
			context.addRuleParamError("requires 2 params: type, length");
			return null;
		} else if (!StringTools.isDigit(params.get(1))) {
			context.addRuleParamError("param length must be number");
			return null;
		}
		String type = params.get(0);

		// A digits-only first parameter selects the range form; any other text is looked up as a
		// type name.
		if (StringTools.isDigit(type)) {
			Long start = NumberTools.toLong(type, null);
			if (start == null) {
				context.addRuleParamError("param start out of long range");
				return null;
			}
			Long end = ConvertTools.toLong(params.get(1), null);
			if (end == null) {
				context.addRuleParamError("param end out of long range");
				return null;
			}
			// Swapping lets "10, 5" behave the same as "5, 10".
			if (start > end) {
				long temp = start;
				start = end;
				end = temp;
			}
			return RandomTools.generateNumber(start, end);
		} else {
			Integer length = ConvertTools.toInteger(params.get(1), null);
			// A length of "0" passes the digit test but is rejected here; 128 is the largest
			// length accepted.
			if (length == null || length <= 0) {
				context.addRuleParamError("param length must be greater than 0");
				return null;
			} else if (length > 128) {
				context.addRuleParamError("param length out of range (1~128)");
				return null;
			}
			// The string switch is case-sensitive, so "HEX" or "Digit" falls to the unsupported
			// branch.
			switch (type) {
				case "digit":
				case "number":
				case "numeric":
					return RandomTools.generateNumber(length);
				case "readable":
					return RandomTools.generateReadable(length);
				case "hex":
					return RandomTools.generateHexNumber(length);
				case "alphabet":
					return RandomTools.generateAlphabet(length);
				case "alphanumeric":
				case "string":
				case "ascii":
					return RandomTools.generateString(length);
				default:
					context.addRuleParamError("not supported type: " + type);
					return null;
			}
		}

	}

}
