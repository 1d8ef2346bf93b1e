package com.gitee.obvolix.able.matches;

import java.util.regex.Pattern;

/**
 * 正则表达式替换器
 */
public class RegexpStringReplacer implements StringReplacer {

    /** 正则表达式 **/
    private final Pattern pattern;
    /** 替换内容, 可用$1引用分组 **/
    private final String replacement;

    /**
     * 构造函数
     *
     * @param regexp 正则表达式
     * @param replacement 替换内容
     * @throws java.util.regex.PatternSyntaxException 正则表达式格式错误
     */
    public RegexpStringReplacer(String regexp, String replacement) {
        // Compiled once here, so a malformed pattern fails at construction and each call reuses
        // it.
        this.pattern = Pattern.compile(regexp);
        this.replacement = replacement;
    }

    /**
     * 替换全部匹配的内容; null返回null
     */
    @Override
    public String replace(String source) {
        if (source == null) {
            return null;
        }
        // In replacement, $n refers to a group and a backslash escapes, so a literal $ must be
        // written as \$.
        return pattern.matcher(source).replaceAll(replacement);
    }

}
