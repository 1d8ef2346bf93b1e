package com.gitee.obvolix.tools.utils;

/**
 * 缩进工具类
 *
 */
public class IndentTools {

    /** 紧凑缩进(每级两个空格) **/
    public static final IndentTools compact = new IndentTools("  ");

    /** 每级缩进的字符 **/
    private final String unit;

    /**
     * 私有构造
     *
     * @param unit 每级缩进的字符
     */
    private IndentTools(String unit) {
        this.unit = unit;
    }

    /**
     * 为文本的每一行添加缩进
     *
     * @param text 文本
     * @param indent 缩进层级
     * @return 缩进后的文本
     */
    public String indentAll(String text, int indent) {
        if (text == null || indent <= 0) {
            return text;
        }
        StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < indent; i++) {
            prefix.append(this.unit);
        }
        return prefix + text.replace("\n", "\n" + prefix);
    }
}
