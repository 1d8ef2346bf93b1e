/*
 * Joins text onto the start or end of a non-blank field value, depending on whether the rule type
 * is prepend or append. The first parameter is either a literal, optionally quoted, or a JSON
 * object. In the JSON form, a "field" entry is resolved through the context, otherwise the "value"
 * entry is used, and a separator may be given under "delimiter" or "separator". StringTools.concat
 * builds the result from the two pieces and the separator. A blank field gives null, and a
 * parameter that resolves to blank leaves the value unchanged.
 */
package com.gitee.obvolix.able.map.build;

import com.gitee.obvolix.able.annotations.Supports;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldContext;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldMode;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldResolver;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldResult;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldRule;
import com.gitee.obvolix.tools.parse.StringParser;
import com.gitee.obvolix.tools.utils.JsonTools;
import com.gitee.obvolix.tools.utils.MapTools;
import com.gitee.obvolix.tools.utils.StringTools;
import com.gitee.obvolix.tools.utils.VerifyTools;

import java.util.Map;

/** 前后追加(pend)
 * <p>append: 在字段值尾部追加; prepend: 在字段值头部追加
 * <p>参数可为字面量(可用引号包裹以明确字面量含义)
 * <p>参数也可为JSON: {field:xxx} 或 {value:xxx}, 可带 delimiter/separator 分隔符
 */
@Supports({ "prepend", "append" })
public class FieldResolverForPend implements FieldResolver {

	/** 默认实例(无状态, 可共用) **/
	public static final FieldResolverForPend defaults = new FieldResolverForPend();

	@Override
	public Object resolveFieldValue(Object fieldValue, FieldRule rule, FieldContext context) {
		// 参数必填
		if (VerifyTools.isBlank(rule.getParams())) {
			context.addRuleParamError("param must not be null");
			return fieldValue;
		} else if (VerifyTools.isBlank(fieldValue)) {
			// A blank field value is not padded: the result is null, not the original value.
			return null;
		}
		String targetValue;
		String separator = null;

		// 尝试从 json 中解析 separator 和 value
		String param = rule.getParams().get(0);
		if (VerifyTools.isJsonObjectString(param)) {
			Map<String, Object> json = JsonTools.parseAsMap(param);
			separator = MapTools.getString(json, "delimiter||separator");
			Object value = resolveJsonParamFieldValue(json, context);
			targetValue = StringTools.toString(value);
		} else {
			// The JSON test runs on the raw parameter, so quoting a literal keeps it from being
			// taken as a JSON object before the quotes are removed.
			targetValue = StringParser.unwrapQuotationMark(param);
		}
		if (VerifyTools.isBlank(targetValue)) {
			// 当解析后为空时，意味着参数中没有可拼接的内容
			return fieldValue;
		}
		// Any rule type other than "prepend" appends. For example, field "abc" with {value:'x',
		// separator:'-'} gives "x-abc" for prepend and "abc-x" for append.
		if ("prepend".equals(rule.getRuleType())) {
			return StringTools.concat(targetValue, separator, fieldValue.toString());
		} else {
			return StringTools.concat(fieldValue.toString(), separator, targetValue);
		}
	}

	/** 从JSON中解析对象
	 * <p>1、当有field字段时, 返回@field的值; 2、否则返回value字段的值
	 * @param json JSON参数值
	 * @param context 字段上下文
	 * @return 结果值 **/
	private Object resolveJsonParamFieldValue(Map<String, Object> json, FieldContext context) {
		// "field" takes precedence over "value". The field is resolved in FieldMode.B and may
		// itself be blank, in which case the caller leaves the value unchanged.
		if (json.containsKey("field")) {
			String paramField = MapTools.getString(json, "field");
			FieldResult item = context.parseFieldValue(paramField, FieldMode.B);
			return item.getFieldValue();
		} else {
			return json.get("value");
		}
	}
}
