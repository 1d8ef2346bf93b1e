/*
 * Cuts pieces out of a field value's text in one of three forms chosen by the shape of the
 * parameters. One or two numeric parameters use Java's zero-based substring with clamping. A
 * single JSON-like parameter lists ranges whose non-blank pieces are joined by a delimiter. Any
 * other parameter list is a sequence of ranges and quoted separators concatenated in order. Both
 * range forms share parseIntegerRange, parseIndexValue and a one-based substring helper that
 * handles negative indexes, an "end" keyword and reversed ranges. Any exception while cutting is
 * recorded as a conversion error and gives null.
 */
package com.gitee.obvolix.able.map.build;

import com.gitee.obvolix.able.annotations.Supports;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldContext;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldResolver;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldRule;
import com.gitee.obvolix.tools.parse.ArrayContent;
import com.gitee.obvolix.tools.parse.StringParser;
import com.gitee.obvolix.tools.utils.MapTools;
import com.gitee.obvolix.tools.utils.NumberTools;
import com.gitee.obvolix.tools.utils.ReflectTools;
import com.gitee.obvolix.tools.utils.RuleTools;
import com.gitee.obvolix.tools.utils.StringTools;
import com.gitee.obvolix.tools.utils.VerifyTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 字段值截取
 * <p>经典范式: substring(startIndex), substring(startIndex, endIndex)
 * <p>拼接范式: 多个参数, 引号包裹的为分隔符, 其余为索引范围(start~end), 支持负数索引和end关键字
 * <p>合并范式: 一个JSON参数, {delimiter:ranges} 或 {delimiter:xxx, ranges:xxx}
 *
 */
@Supports("substring")
public class FieldResolverForSubstring implements FieldResolver {

	/** 默认实例(无状态, 可共用) **/
	public static final FieldResolverForSubstring defaults = new FieldResolverForSubstring();

	@Override
	public Object resolveFieldValue(Object fieldValue, FieldRule rule, FieldContext context) {
		if (fieldValue == null) {
			return null;
		}
		List<String> params = rule.getParams();
		if (params.isEmpty()) {
			context.addRuleParamError("requires params");
			return fieldValue;
		}
		String string;
		// Only text, numbers, enums and primitive wrappers are cut; any other object returns null
		// without recording an error.
		if (fieldValue instanceof CharSequence || fieldValue instanceof Number || fieldValue.getClass().isEnum()) {
			string = fieldValue.toString();
		} else if (ReflectTools.isPrimitive(fieldValue.getClass())) {
			string = fieldValue.toString();
		} else {
			return null;
		}
		try {
			// Exceptions are caught here rather than in the helpers, so any helper throw becomes a
			// recorded conversion error with a null result.
			return doResolveSubstring(string, fieldValue, rule, context);
		} catch (Exception e) {
			context.addValueConvertError(e);
			return null;
		}
	}

	/** 解析并截取字符串 **/
	private Object doResolveSubstring(String string, Object fieldValue, FieldRule rule, FieldContext context) {
		List<String> params = rule.getParams();
		// The order of tests picks the form. "3" is classic with a start only, and "1, 3" is
		// classic with an end. A single JSON-like parameter is the join form. Anything else, such
		// as a lone "1~3" or three parameters, is the concat form.
		if (params.size() == 1 && StringTools.isNumber(params.get(0))) {
			// substring(startIndex)
			return resolveClassicSubstring(string, params.get(0), fieldValue, context);
		} else if (params.size() == 2 && StringTools.isNumber(params.get(0)) && StringTools.isNumber(params.get(1))) {
			// substring(startIndex, endIndex)
			return resolveClassicSubstring(string, params.get(0), params.get(1), fieldValue, context);
		} else if (params.size() == 1 && VerifyTools.isJsonObjectString(params.get(0))) {
			// substring({join delimiter, parts})
			return resolveJoinSubstring(string, params.get(0), fieldValue, context);
		} else {
			// substring(start1, split1, start2, -start3)
			return resolveConcatSubstring(string, params, fieldValue, context);
		}
	}

	/** 解析经典范式
	 * @param string 原始字符串
	 * @param param startIndex规则
	 * @param fieldValue 原始字段值
	 * @param context 字段上下文
	 * @return 结果值 **/
	protected Object resolveClassicSubstring(String string, String param, Object fieldValue, FieldContext context) {
		// A minimum of 0 rejects a negative start here. A start past the end gives "", e.g. "abc"
		// with 5, instead of an exception.
		Integer start = parseIntegerValue("startIndex", param, 0, context);
		if (start == null) {
			return fieldValue;
		} else if (start >= string.length()) {
			return "";
		}
		return string.substring(start);
	}

	/** 解析经典范式
	 * @param string 原始字符串
	 * @param first startIndex规则
	 * @param second endIndex规则
	 * @param fieldValue 原始字段值
	 * @param context 字段上下文
	 * @return 结果值 **/
	protected Object resolveClassicSubstring(String string, String first, String second, Object fieldValue,
			FieldContext context) {
		Integer start = parseIntegerValue("startIndex", first, 0, context);
		Integer end = parseIntegerValue("endIndex", second, 0, context);
		if (start == null || end == null) {
			return fieldValue;
		} else if (end > string.length()) {
			end = string.length();
		}
		if (start >= string.length() || start > end) {
			return "";
		}
		return string.substring(start, end);
	}

	/** 解析拼接组合索引点范式
	 * @param string 原始字符串
	 * @param params startIndex\endIndex\separator规则
	 * @param fieldValue 原始字段值
	 * @param context 字段上下文
	 * @return 结果值 **/
	protected Object resolveConcatSubstring(String string, List<String> params, Object fieldValue,
			FieldContext context) {
		StringBuilder buffer = new StringBuilder();
		int size = string.length();
		// symbol holds a symbol separator waiting to be written before the next non-blank piece or
		// at the very end. Separators with letters, digits or non-Latin-1 characters are written
		// at once instead.
		String symbol = null;
		for (int i = 0; i < params.size(); i++) {
			String name = "params[" + i + "]";
			String param = params.get(i);
			if (StringParser.isWrappedByQuotationMark(param)) {
				String delimiter = StringParser.unwrapQuotationMark(param);
				if (this.isSymbolSeparator(delimiter)) {
					// When two symbol separators come in a row, the earlier one is written out and
					// the later one becomes pending.
					if (symbol != null) {
						buffer.append(symbol);
					}
					symbol = delimiter;
				} else {
					buffer.append(delimiter);
					symbol = null;
				}
				continue;
			}
			// The string length is passed so that "end" can resolve to length + 1.
			Range range = parseIntegerRange(name, param, size);
			if (range == null) {
				context.addRuleParamError("{} format error: {}", name, param);
				return fieldValue;
			}
			String substring = substring(string, range.getStart(), range.getEnd());
			if (VerifyTools.isNotBlank(substring)) {
				if (symbol != null) {
					buffer.append(symbol);
				}
				buffer.append(substring);
			}
			// A pending separator is dropped when the piece after it is blank. For example, "1~2",
			// "'-'", "9~9" on "abc" gives "ab", while "1~2", "'-'", "3~3" gives "ab-c".
			symbol = null;
		}
		// A trailing symbol separator is kept, so a final quoted "-" ends the result with "-".
		if (symbol != null) {
			buffer.append(symbol);
		}
		return buffer.toString();
	}

	/** 解析拼接并合并范式
	 * @param string 原始字符串
	 * @param param 分隔符及索引范围规则
	 * @param fieldValue 原始字段值
	 * @param context 字段上下文
	 * @return 结果值 **/
	protected Object resolveJoinSubstring(String string, String param, Object fieldValue, FieldContext context) {
		Map<String, Object> map;
		try {
			map = RuleTools.parseJsonLikeness("param", param);
		} catch (Exception e) {
			context.addRuleParamError(e);
			return fieldValue;
		}
		String delimiter;
		String ranges;
		// A single entry is read as delimiter-to-ranges, with the key as the delimiter. With more
		// entries, the "delimiter" and "ranges" keys are read.
		if (map.size() == 1) {
			delimiter = new ArrayList<>(map.keySet()).get(0);
			ranges = MapTools.getString(map, delimiter);
		} else {
			delimiter = MapTools.getString(map, "delimiter");
			ranges = MapTools.getString(map, "ranges");
		}
		if (VerifyTools.isBlank(delimiter)) {
			context.addRuleParamError("param (delimiter) cannot be empty");
			return fieldValue;
		} else if (VerifyTools.isBlank(ranges)) {
			context.addRuleParamError("param (ranges) cannot be empty");
			return fieldValue;
		}
		ArrayContent result = StringParser.parseArrayItems(ranges);
		if (result == null) {
			context.addRuleParamError("param (ranges) format error");
			return fieldValue;
		}
		List<String> parts = new ArrayList<>();
		int size = string.length();
		for (int i = 0; i < result.getItems().size(); i++) {
			String name = "ranges[" + i + "]";
			String item = result.getItems().get(i);
			Range range = parseIntegerRange(name, item, size);
			if (range == null) {
				context.addRuleParamError("{} format error: {}", name, param);
				return fieldValue;
			}
			String substring = substring(string, range.getStart(), range.getEnd());
			// Blank pieces are skipped, so no two delimiters are written side by side for an empty
			// range.
			if (VerifyTools.isNotBlank(substring)) {
				parts.add(substring);
			}
		}
		return StringTools.join(parts, delimiter);
	}

	/** 判断当前分隔符是否为符号分隔符 **/
	protected boolean isSymbolSeparator(String delimiter) {
		// An empty delimiter has no characters to reject and so counts as a symbol separator. "-"
		// or ", " count as symbol separators, while "x" or a CJK character do not.
		for (int i = 0; i < delimiter.length(); i++) {
			char c = delimiter.charAt(i);
			if (c > 0xFF) {
				// 当超过 Latin-1 范围时，即不属于符号分隔符
				return false;
			} else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				// 当为大小写英文字母和数字时，即不属于符号分隔符
				return false;
			}
		}
		return true;
	}

	/** 根据索引点进行字符串截取，支持负数索引点和对调顺序
	 * <p>注意：0索引号不存在，起始索引点从1开始
	 * @param string 字符串
	 * @param start 起始索引点
	 * @param end 结束索引点
	 * @return 新值 **/
	protected String substring(String string, int start, int end) {
		int size = string.length();
		// When both indexes lie beyond the length in either direction, e.g. "abc" with 5~-7, the
		// result is empty.
		if (Math.abs(start) > size && Math.abs(end) > size) {
			return "";
		}
		// -1 maps to the last position, -size to 1, and anything further left clamps to 1. For
		// example, with size 6, -2 becomes 5.
		if (start < 0) {
			// 负数索引从尾部倒数，-1即最后一个字符
			start = Math.max(1, size + start + 1);
		} else if (start > size) {
			start = size;
		}
		if (end < 0) {
			// 负数索引从尾部倒数，-1即最后一个字符
			end = Math.max(1, size + end + 1);
		} else if (end > size) {
			end = size;
		}
		// For start <= end, both bounds are one-based and inclusive, e.g. "abcdef" with 2~4 gives
		// "bcd".
		if (start <= end) {
			return string.substring(start - 1, end);
		} else {
			// A reversed range reads characters backwards, both ends included. For example,
			// "abcdef" with 5~2 gives "edcb", and "end~1" on "abc" clamps start to 3 and gives
			// "cba".
			StringBuilder buffer = new StringBuilder();
			for (int i = start - 1; i >= end - 1; i--) {
				buffer.append(string.charAt(i));
			}
			return buffer.toString();
		}
	}

	/** 当参数为范围时, 解析其中的起始索引值和结束索引值
	 * @param paramName 参数名
	 * @param paramValue 参数值
	 * @param size 字符串长度
	 * @return 结果值 **/
	protected Range parseIntegerRange(String paramName, String paramValue, int size) {
		if (VerifyTools.isBlank(paramValue)) {
			return null;
		}
		// A single index n becomes the range n~n, one character. Text with more than one '~'
		// yields null.
		List<String> values = StringTools.splits(paramValue, '~');
		if (values.size() == 1) {
			Integer integer = parseIndexValue(values.get(0), size);
			if (integer != null) {
				return new Range(integer, integer);
			}
			return null;
		} else if (values.size() == 2) {
			Integer start = parseIndexValue(values.get(0), size);
			Integer end = parseIndexValue(values.get(1), size);
			if (start != null && end != null) {
				return new Range(start, end);
			}
			return null;
		} else {
			return null;
		}
	}

	/** 解析索引点值, 支持"end"关键字
	 * <p>当索引值为"end", 则为字符串长度加上1
	 * <p>当索引值为无效值时, 返回null
	 * @param paramValue 索引点值
	 * @param size 字符串长度
	 * @return 索引点值 **/
	protected Integer parseIndexValue(String paramValue, int size) {
		if ("end".equals(paramValue)) {
			// length + 1 is clamped back to the length in substring, so "end" always means the
			// last character.
			return size + 1;
		}
		Number number = StringTools.isNumber(paramValue) ? NumberTools.toNumber(paramValue) : null;
		// Only an Integer result is accepted; any other Number type, or text that is not a number,
		// yields null.
		if (number instanceof Integer) {
			return number.intValue();
		}
		return null;
	}

	/** 解析整型参数
	 * @param paramName 参数名
	 * @param paramValue 参数值
	 * @param minValue 参数最小值, 为null时不判断最小值
	 * @param context 字段上下文
	 * @return int值 **/
	protected Integer parseIntegerValue(String paramName, String paramValue, Integer minValue, FieldContext context) {
		// context may be null, in which case a failure is signalled only by the null return.
		Number number = NumberTools.toNumber(paramValue);
		if (number instanceof Integer) {
			int integer = number.intValue();
			if (minValue != null && integer < minValue) {
				if (context != null) {
					context.addRuleParamError("param must be >= {}: {}={}", minValue, paramName, paramValue);
				}
				return null;
			}
			return integer;
		} else if (context != null) {
			context.addRuleParamError("param format error: {}={}", paramName, paramValue);
		}
		return null;
	}

	/** 索引范围 **/
	protected static class Range {

		/**
		 * Bounds are stored as parsed: one-based, possibly negative or reversed, and interpreted
		 * only by substring.
		 */
		private final int start;
		private final int end;

		protected Range(int start, int end) {
			this.start = start;
			this.end = end;
		}

		public int getStart() {
			return start;
		}

		public int getEnd() {
			return end;
		}

	}

}
