package com.gitee.obvolix.tools.compare;

import com.gitee.obvolix.able.beans.TextItem;

import java.util.List;

/**
 * 文本比对工具类
 *
 */
public class TextCompareTools {

    /**
     * 私有构造
     */
    private TextCompareTools() {
    }

    /**
     * 比较两个文本的差异
     *
     * @param older 较旧的文本
     * @param newer 较新的文本
     * @param options 比较选项
     * @return 比较结果信息
     */
    public static DiffInfo compareText(String older, String newer, TextCompareOptions options) {
        return new TextComparator(older, newer, options).compare();
    }

    /**
     * 比较两个文本行列表的差异
     *
     * @param older 较旧的文本行列表
     * @param newer 较新的文本行列表
     * @param minScore 最小相似度分数, 低于此分数的两行视为不匹配
     * @param options 比较选项
     * @return 行比较结果列表
     */
    public static <V extends TextItem> List<LineDiff<V>> compareLines(List<V> older, List<V> newer, double minScore,
            TextCompareOptions options) {
        LineComparator<V> comparator = new LineComparator<>(older, newer, options);
        // compare must run before getResult, which reads the result list filled in by that run.
        comparator.compare(minScore);
        return comparator.getResult();
    }

}
