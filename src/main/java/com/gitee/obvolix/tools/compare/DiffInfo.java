package com.gitee.obvolix.tools.compare;

import java.io.Serializable;
import java.util.List;

/**
 * 文本比较结果信息
 */
public class DiffInfo implements Serializable {

    private static final long serialVersionUID = -8238586400129445352L;

    /** 结果信息解析器 */
    public interface Resolver {

        /**
         * 解析{@linkplain DiffInfo}信息
         * @param older 较旧的文本
         * @param newer 较新的文本
         * @param diffItems 差异位置信息列表
         * @return 解析后的{@linkplain DiffInfo}信息
         */
        DiffInfo resolveDiffInfo(final String older, final String newer, final List<DiffItem> diffItems);


    }

    /**
     * 是否完全一致. 仅表示完全一致
     */
    private boolean matched;

    /**
     * 是否查找到的标志. 仅当查找到文本片段 说明能匹配; 否则说明不能匹配
     */
    private boolean found;

    /**
     * 文本比较完整的相似度. <br />
     * 计算方式, 采用平均分方式: score=(sameCount/count1 + sameCount/count2)/2
     */
    private double score;

    /** 总体的查找、替换详情 */
    private List<DiffItem> details;

    public boolean isMatched() {
        return matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    /**
     * In SimpleDiffInfoResolver, ignored differences clear matched but keep found true.
     */
    public boolean isFound() {
        return found;
    }

    public void setFound(boolean found) {
        this.found = found;
    }

    /**
     * Worked example: 8 shared chars out of 10 old and 16 new gives (0.8 + 0.5) / 2 = 0.65.
     */
    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public List<DiffItem> getDetails() {
        return details;
    }

    /**
     * The list is stored as given, not copied.
     */
    public void setDetails(List<DiffItem> details) {
        this.details = details;
    }


}
