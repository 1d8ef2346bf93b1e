package com.gitee.obvolix.tools.compare;

import com.gitee.obvolix.able.beans.SubString;

/**
 * 相似词语解析器
 */
public interface LikeWordResolver {

    /**
     * 是否相似
     * @param older 较旧的文本
     * @param newer 较新的文本
     * @return 是否相似
     */
    boolean isLikeWords(SubString older, SubString newer);

}
