package com.gitee.obvolix.tools.parse;

/**
 * 字界定符判别条件
 *
 */
public interface StopCondition {

    /**
     * 是否界定符
     *
     * @param c 字符
     * @param context 上下文参数
     * @return 是否界定符
     */
    boolean isStopChar(char c, CharContext context);

}
