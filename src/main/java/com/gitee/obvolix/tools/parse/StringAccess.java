/*
 * Builds StopCondition objects that treat a fixed set of characters as word delimiters.
 */
package com.gitee.obvolix.tools.parse;

import com.gitee.obvolix.tools.utils.CharTools;

/**
 * 字符串访问工具类
 *
 */
public class StringAccess {

    /**
     * 私有构造
     */
    private StringAccess() {
    }

    /**
     * 根据界定字符生成字界定符判别器<br>
     * 非多行模式时, 换行符也是界定符
     *
     * @param multiline 多行模式
     * @param stopChars 界定字符
     * @return 字界定符判别器
     */
    public static StopCondition buildStopChars(final boolean multiline, final char... stopChars) {
        return new StopCondition() {

            @Override
            public boolean isStopChar(char c, CharContext context) {
                // The multiline flag captured at build time decides this and the context argument
                // is ignored; outside multiline mode both \r and \n always stop a word.
                if (!multiline && CharTools.isNewLine(c)) {
                    return true;
                }
                for (char stopChar : stopChars) {
                    if (c == stopChar) {
                        return true;
                    }
                }
                return false;
            }

        };
    }

}
