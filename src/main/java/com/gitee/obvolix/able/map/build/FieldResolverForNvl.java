/*
 * Substitutes a default when the field value is blank, trying the rule parameters from left to
 * right and skipping blank ones. Each parameter is tried first as an object-instance expression
 * through the context. Next it is tried as a JSON object naming another field and a fallback.
 * Otherwise it is treated as a literal converted against the current field's configured type. Only
 * the JSON form can fall through to the next parameter; an instance or a literal returns at once.
 */
package com.gitee.obvolix.able.map.build;

import com.gitee.obvolix.able.annotations.Supports;
import com.gitee.obvolix.able.beans.KeyValue;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldContext;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldMode;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldResolver;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldResult;
import com.gitee.obvolix.able.map.build.MapBuilder.FieldRule;
import com.gitee.obvolix.tools.utils.ConvertTools;
import com.gitee.obvolix.tools.utils.JsonTools;
import com.gitee.obvolix.tools.utils.MapTools;
import com.gitee.obvolix.tools.utils.VerifyTools;

import java.util.Map;

/** null替换(nvl)
 * <p>字段值为空时, 从左到右依次尝试各参数作为默认值
 * <p>参数可为对象实例表达式, JSON格式({field, defaults}), 或基本类型的直接量
 */
@Supports({ "nvl" })
public class FieldResolverForNvl implements FieldResolver {

	/** 默认实例(无状态, 可共用) **/
	public static final FieldResolverForNvl defaults = new FieldResolverForNvl();

	@Override
	public Object resolveFieldValue(Object fieldValue, FieldRule rule, FieldContext context) {
		// 参数必填
		if (VerifyTools.isBlank(rule.getParams())) {
			context.addRuleParamError("param must not be null");
			return fieldValue;
		}
		// VerifyTools blankness is tested rather than null, so any value it counts as blank is
		// replaced too.
		if (VerifyTools.isNotBlank(fieldValue)) {
			return fieldValue;
		}
		// 后续尝试多个默认值
		for (String param : rule.getParams()) {
			if (VerifyTools.isBlank(param)) {
				continue;
			}
			// 尝试解析为对象实例
			KeyValue<Object> instance = context.parseNewInstance(param);
			if (instance != null) {
				return instance.getValue();
			} else if (VerifyTools.isJsonObjectString(param)) {
				Object paramValue = resolveJsonParamFieldValue(JsonTools.parseAsMap(param), context);
				if (VerifyTools.isNotBlank(paramValue)) {
					return paramValue;
				}
			} else {
				// 解析为基本类型的直接量时，考虑到当前字段的类型
				String configField = context.field().getConfigField();
				// This branch returns even if the conversion yields null, so parameters after the
				// first literal are never tried.
				return ConvertTools.tryParsePrimitiveValue(configField, param);
			}
		}
		// Reached only when every parameter was blank or resolved through JSON to a blank value.
		return null;
	}

	/** 解析JSON格式的默认参数值，可为：
	 * <p>{field:'impFlag', defaults:0} => 默认为impFlag字段值, 若它也为空, 则默认为0
	 * @param json JSON参数值
	 * @param context 字段上下文
	 * @return 默认值 **/
	protected Object resolveJsonParamFieldValue(Map<String, Object> json, FieldContext context) {
		// The named field is resolved in FieldMode.B, and only a non-blank result is taken.
		// Otherwise the "defaults" entry is returned as stored, with no conversion, or null when
		// neither key is present.
		if (json.containsKey("field")) {
			String paramField = MapTools.getString(json, "field");
			FieldResult item = context.parseFieldValue(paramField, FieldMode.B);
			if (VerifyTools.isNotBlank(item.getFieldValue())) {
				return item.getFieldValue();
			}
		}
		if (json.containsKey("defaults")) {
			return json.get("defaults");
		}
		return null;
	}

}
