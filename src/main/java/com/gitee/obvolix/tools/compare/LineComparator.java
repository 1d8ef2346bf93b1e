/*
 * Aligns an older and a newer list of text items line by line. compare scores every older/newer
 * pair with TextComparator, keeps pairs scoring at least minScore, and greedily takes the best
 * ones so each older and newer index is matched at most once. Matches whose newer order crosses a
 * neighbour's are then recorded as moved lines. A final walk in older order emits LineDiff
 * entries: deletes, inserts, equals or like lines, and split older and newer halves of moved lines
 * that share a group id. getResult is empty until compare runs, and each compare clears earlier
 * results and the score cache.
 */
package com.gitee.obvolix.tools.compare;

import com.gitee.obvolix.able.beans.TextItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 文本行比较器基类. 不要直接使用此类.
 */
class LineComparator<V extends TextItem> {

    // 比较选项
    private final TextCompareOptions options;

    // 较旧节点列表
    private final List<TextNode<V>> oldArray;

    // 较新节点列表
    private final List<TextNode<V>> newArray;

    // 行比较结果
    private final List<LineDiff<V>> results;

    // 缓存 二维文本的相似度结果. (key的格式为: olderText.length:olderText|||newerText)
    private final Map<String, DiffInfo> diffCache;


    // ====== 构造方法 ====== //

    /**
     * 构造行比较器
     * @param oldArray 较旧对象列表
     * @param newArray 较新对象列表
     * @param options 比较选项 {@linkplain TextCompareOptions}
     */
    public LineComparator(List<V> oldArray, List<V> newArray, TextCompareOptions options) {
        this.options = options;

        // Each item is wrapped with its position, which becomes the older or newer index used by
        // every later step.
        this.oldArray = createNodeByItems(oldArray);
        this.newArray = createNodeByItems(newArray);
        this.results = new ArrayList<>();
        this.diffCache = new HashMap<>();
    }


    // ====== 操作方法 ====== //

    /**
     * 比较操作
     * @param minScore 最小相似度分数
     */
    public void compare(double minScore) {
        // Clearing both lets compare run again on the same instance, for example with another
        // minScore; the cache therefore only saves work within one call.
        results.clear();
        diffCache.clear();

        // Order matters: the refer indexes are derived from the final match list, and the output
        // walk needs both.
        MatchItems<V> matches = resolveBestMatches(minScore);
        ReferIndexes refers = resolveReferIndexes(matches);

        collectLineDiffResult(matches, refers);
    }


    // ====== 内部方法 ====== //

    //获取比较结果
    public List<LineDiff<V>> getResult() {
        // Returns a new list holding the same LineDiff objects, so adding or removing entries does
        // not touch the stored results.
        return new ArrayList<LineDiff<V>>(results);
    }

    //收集行比较结果
    private void collectLineDiffResult(final MatchItems<V> matches, final ReferIndexes refers) {
        // Walks the matches in ascending older index while oi and ni mark how far the older and
        // newer lists have been emitted, so output follows older order with newer-only lines
        // placed before the match they precede.
        ReferGroups groups = new ReferGroups(refers);
        int oi = 0;
        int ni = 0;

        for (MatchItem<V> item : matches) {
            // Matched older lines before this one were emitted by earlier iterations, so only
            // unmatched ones are written here, as deletes.
            for (; oi < item.oldIndex; oi++) {
                if (matches.containsOldIndex(oi) == false) {
                    V oldItem = oldArray.get(oi).getValue();
                    results.add(newNotMatchDiff(DiffType.delete, oldItem, null));
                }
            }

            // oi equals item.oldIndex here, since matches have unique sorted older indexes and oi
            // was left just past the previous match. A moved line emits only its older half at its
            // old position and leaves ni alone; its newer half is written when the newer scan
            // reaches its new index.
            if (refers.containsOlder(oi)) {
                results.add(newOlderReferDiff(item, groups));
                oi = item.oldIndex + 1;
                continue;
            }

            for (; ni < item.newIndex; ni++) {
                // Unmatched newer lines become inserts, and newer lines that are move targets get
                // their newer half; other matched newer lines are skipped here.
                if (matches.containsNewIndex(ni) == false) {
                    V newItem = newArray.get(ni).getValue();
                    results.add(newNotMatchDiff(DiffType.insert, null, newItem));
                } else if (refers.containsNewer(ni)) {
                    int refIndex = refers.getOlderIndex(ni);
                    results.add(newNewerReferDiff(matches.getByOldIndex(refIndex), groups));
                }
            }
            // A pair's older and newer indexes enter refers together, so with the older check
            // above false this can only hold when ni had already run past item.newIndex.
            if (refers.containsNewer(ni)) {
                int refIndex = refers.getOlderIndex(ni);
                results.add(newNewerReferDiff(matches.getByOldIndex(refIndex), groups));
                ni = item.newIndex + 1;
                continue;
            }

            // An in-order match: equals when its DiffInfo is fully matched, like otherwise.
            results.add(newMatchedDiff(item));
            oi = item.oldIndex + 1;
            ni = item.newIndex + 1;
        }
        // Lines after the last match are emitted as deletes, then inserts (or moved lines' new sides).
        for (; oi < oldArray.size(); oi++) {
            V oldItem = oldArray.get(oi).getValue();
            results.add(newNotMatchDiff(DiffType.delete, oldItem, null));
        }
        for (; ni < newArray.size(); ni++) {
            if (refers.containsNewer(ni)) {
                results.add(newNewerReferDiff(matches.getByOldIndex(refers.getOlderIndex(ni)), groups));
                continue;
            }
            V newItem = newArray.get(ni).getValue();
            results.add(newNotMatchDiff(DiffType.insert, null, newItem));
        }
    }

    //获取最佳匹配列表
    private MatchItems<V> resolveBestMatches(double minScore) {
        // Scores every older/newer pair, costing one TextComparator run per distinct text pair, up
        // to oldArray.size() times newArray.size().
        List<MatchItem<V>> matches = new ArrayList<>();

        for (int oi = 0; oi < oldArray.size(); oi++) {
            V oldItem = oldArray.get(oi).getValue();

            for (int ni = 0; ni < newArray.size(); ni++) {
                V newItem = newArray.get(ni).getValue();

                DiffInfo diffInfo = evalDiffInfo(oldItem.getText(), newItem.getText());
                // Pairs under the threshold are never candidates; a line left with no candidate
                // ends up as a delete or insert.
                if (diffInfo.getScore() < minScore) {
                    continue;
                }

                // Truncated whole percentage used for ranking: 0.876 becomes 87, so scores that
                // differ only past the second decimal tie.
                int diffScore = (int) (diffInfo.getScore() * 100);
                MatchItem<V> matchItem = new MatchItem<>();
                matchItem.oldIndex = oi;
                matchItem.newIndex = ni;
                matchItem.oldItem = oldItem;
                matchItem.newItem = newItem;
                matchItem.diffScore = diffScore;
                matchItem.diffInfo = diffInfo;

                matches.add(matchItem);
            }
        }

        // 用最大的相似度值为依据对MATCHES数组进行排序
        sortList(matches, new Comparator<MatchItem<V>>() {
            @Override
            public int compare(final MatchItem<V> o1, final MatchItem<V> o2) {
                // Descending by percentage; Collections.sort is stable, so ties keep the scan
                // order, lowest older index first and then lowest newer index.
                return o2.diffScore - o1.diffScore;
            }
        });

        // 挑选相似度最佳列表
        Map<Integer, Object> olderExists = new HashMap<>();
        // Maps used as sets of taken indexes; only the keys matter.
        Map<Integer, Object> newerExists = new HashMap<>();
        List<MatchItem<V>> bests = new ArrayList<>();

        // Greedy pick: the highest pair claims its older and newer index, and later pairs reusing
        // either are dropped. E.g. scores (0,0)=0.6, (0,1)=0.9, (1,1)=0.95 sort as (1,1), (0,1),
        // (0,0); (1,1) is taken, (0,1) is dropped because newer 1 is used, and (0,0) is taken.
        for (MatchItem<V> match : matches) {
            if (olderExists.containsKey(match.oldIndex) || newerExists.containsKey(match.newIndex)) {
                continue;
            }

            bests.add(match);
            olderExists.put(match.oldIndex, null);
            newerExists.put(match.newIndex, null);
        }

        // 按原文本排序
        sortList(bests, new Comparator<MatchItem<V>>() {
            @Override
            public int compare(final MatchItem<V> o1, final MatchItem<V> o2) {
                // Back into older order, which the output walk in collectLineDiffResult relies on.
                return o1.oldIndex - o2.oldIndex;
            }
        });

        return new MatchItems<>(bests);
    }

    /**
     * 解析引用的行列表. 即关联的行列表
     * @param matches 最佳匹配列表 {@linkplain #resolveBestMatches(double)}
     * @return 索引关联对象
     */
    protected ReferIndexes resolveReferIndexes(final MatchItems<V> matches) {
        ReferIndexes refers = new ReferIndexes();

        // 查找关联键
        int end = oldArray.size() - 1;
        // Moves are decided in ascending older order, and each decision changes which neighbours
        // later lines are compared against.
        for (int oi = 0; oi <= end; oi++) {
            if (matches.containsOldIndex(oi)) {
                doResolveReferIndexes(oi, true, matches, refers);
            }
        }

        return refers;
    }

    //解析引用的行列表 (即关联的行列表)
    private void doResolveReferIndexes(int oi, boolean backtrack,
            MatchItems<V> matches, ReferIndexes refers) {
        // Marks curr as moved when its newer index runs against the nearest following match, or
        // failing that the nearest preceding one, skipping neighbours already moved or whose newer
        // index is already a move target.
        MatchItem<V> curr = matches.getByOldIndex(oi);

        // 检查后续的行号与新的行号是否有逆向
        int nni = -1;
        for (int oj = oi + 1; oj < oldArray.size(); oj++) {
            if (matches.containsOldIndex(oj) == false || refers.containsOlder(oj)) {
                continue;
            }

            MatchItem<V> tmp = matches.getByOldIndex(oj);
            if (refers.containsNewer(tmp.newIndex)) {
                continue;
            }

            nni = tmp.newIndex;
            break;
        }

        // 发现了后续的新的索引逆向关系
        if (nni >= 0 && nni < curr.newIndex) {
            refers.addReferIndex(oi, curr.newIndex);

            // 发现了逆向关系后, 还需要检查当前行和后续的行号之区间有无逆向的情况
            if (backtrack) {
                // The nearest following match is taken here even when it is already moved, unlike
                // the scan above.
                MatchItem<V> next = null;
                for (int oj = oi + 1; oj < oldArray.size(); oj++) {
                    if (matches.containsOldIndex(oj)) {
                        next = matches.getByOldIndex(oj);
                        break;
                    }
                }

                if (next != null) {
                    backtrackReferIndexes(curr, next, matches, refers);
                }
            }
            return;
        }

        // 再检查前序的行号与新的行号是否有逆向
        int pni = -1;
        for (int oj = oi - 1; oj >= 0; oj--) {
            if (matches.containsOldIndex(oj) == false || refers.containsOlder(oj)) {
                continue;
            }

            MatchItem<V> tmp = matches.getByOldIndex(oj);
            if (refers.containsNewer(tmp.newIndex)) {
                continue;
            }

            pni = tmp.newIndex;
            break;
        }

        // 发现了前序的新的索引逆向关系
        if (pni >= 0 && pni > curr.newIndex) {
            // Mirror of the forward case: a preceding match that lands after curr in the newer
            // list.
            refers.addReferIndex(oi, curr.newIndex);

            // 发现了逆向关系后, 还需要检查当前行和前序的行号之区间有无逆向的情况
            if (backtrack) {
                MatchItem<V> prev = null;
                for (int oj = oi - 1; oj >= 0; oj--) {
                    if (matches.containsOldIndex(oj)) {
                        prev = matches.getByOldIndex(oj);
                        break;
                    }
                }

                if (prev != null) {
                    backtrackReferIndexes(curr, prev, matches, refers);
                }
            }
        }
    }

    //回溯解析引用的行列表. 即关联的行列表
    private void backtrackReferIndexes(MatchItem<V> curr, MatchItem<V> next,
            MatchItems<V> matches, ReferIndexes refers) {
        // Covers the newer indexes from next's up to curr's, excluding curr's own: curr 5 and next
        // 2 give 2..4, curr 2 and next 6 give 3..6.
        int start;
        int end;
        if (curr.newIndex < next.newIndex) {
            start = curr.newIndex + 1;
            end = next.newIndex;
        } else {
            start = next.newIndex;
            end = curr.newIndex - 1;
        }

        // 找出区间内已关联的行并删除其关联关系, 作为后续重新分析的条件
        List<Integer> oldIndexes = new ArrayList<>();
        // Moves already recorded for matches landing in that range are removed and then decided
        // again with curr's move in place.
        for (int ni = start; ni <= end; ni++) {
            if (matches.containsNewIndex(ni) == false) {
                continue;
            }

            MatchItem<V> tmp = matches.getByNewIndex(ni);
            int oi = tmp.oldIndex;
            if (refers.containsOlder(oi)) {
                refers.delReferIndex(oi, ni);
                oldIndexes.add(oi);
            }
        }

        // 重新对这些行进行关联分析
        for (Integer oi : oldIndexes) {
            // Passing false stops the recursion after one level of re-resolution.
            doResolveReferIndexes(oi, false, matches, refers); // 不重复做回溯分析
        }
    }


    // ====== 公共方法 ====== //

    //构造匹配对象
    private LineDiff<V> newMatchedDiff(MatchItem<V> item) {
        DiffType diffType = (item.diffInfo.isMatched() ? DiffType.equals : DiffType.like);

        LineDiff<V> diff = new LineDiff<>();
        diff.setDiffType(diffType);
        diff.setOldItem(item.oldItem);
        diff.setNewItem(item.newItem);
        diff.setDiffInfo(item.diffInfo);

        return diff;
    }

    //构造未匹配的对象
    private LineDiff<V> newNotMatchDiff(DiffType diffType, V older, V newer) {
        LineDiff<V> diff = new LineDiff<>();
        diff.setDiffType(diffType);
        diff.setOldItem(older);
        diff.setNewItem(newer);

        return diff;
    }

    //构造匹配的较旧的对象
    private LineDiff<V> newOlderReferDiff(MatchItem<V> item, ReferGroups groups) {
        // Older half of a moved pair: its group id is looked up by its newer index, and unlike the
        // newer half it carries no DiffInfo.
        DiffType diffType = (item.diffInfo.isMatched() ? DiffType.equals : DiffType.like);
        Integer groupId = groups.getGroupByNewer(item.newIndex);

        LineDiff<V> diff = new LineDiff<>();
        diff.setDiffType(diffType);
        diff.setOldItem(item.oldItem);
        diff.setRefer(true);
        diff.setReferId(groupId);

        return diff;
    }

    //构造匹配的较新的对象
    private LineDiff<V> newNewerReferDiff(MatchItem<V> item, ReferGroups groups) {
        DiffType diffType = (item.diffInfo.isMatched() ? DiffType.equals : DiffType.like);
        Integer groupId = groups.getGroupByOlder(item.oldIndex);

        LineDiff<V> diff = new LineDiff<>();
        diff.setDiffType(diffType);
        diff.setNewItem(item.newItem);
        diff.setReferId(groupId);
        diff.setRefer(true);
        diff.setDiffInfo(item.diffInfo);

        return diff;
    }

    //列表排序
    private <E> void sortList(List<E> list, Comparator<E> comparator) {
        Collections.sort(list, comparator);
    }

    //评估两个文本的相似度
    protected DiffInfo evalDiffInfo(String olderText, String newerText) {
        // Key joins both texts with |||, after the older text's length so that texts holding |||
        // cannot give the same key. The same DiffInfo instance is returned for every equal pair,
        // so it is shared between matches.
        String cacheKey = olderText.length() + ":" + olderText + "|||" + newerText;
        // The TextComparator result is cached whether or not it reaches minScore, so repeated text
        // pairs such as identical lines are compared once per compare call.
        if (diffCache.containsKey(cacheKey)) {
            return diffCache.get(cacheKey);
        }

        DiffInfo diffInfo = new TextComparator(olderText, newerText, options).compare();
        diffCache.put(cacheKey, diffInfo);

        return diffInfo;
    }

    //从对象列表生成节点
    protected static <V extends TextItem, SE extends V> List<TextNode<V>> createNodeByItems(Collection<SE> items) {
        List<V> list = new ArrayList<>(items);

        List<TextNode<V>> nodes = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            nodes.add(new TextNode<V>(i, list.get(i)));
        }

        return nodes;
    }


    // ====== 内部类 ====== //

    /**
     * 文本节点信息
     * @param <V> 文本类型
     */
    protected static class TextNode<V extends TextItem> {

        private final Integer index;
        private final V value;

        public TextNode(final Integer index, final V value) {
            this.index = index;
            this.value = value;
        }

        public Integer getIndex() {
            return index;
        }

        public V getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value.getText();
        }

    }

    /**
     * 匹配信息
     * @param <V> 文本类型
     */
    protected static class MatchItem<V extends TextItem> {

        private int oldIndex;
        private int newIndex;
        private int diffScore;
        private V oldItem;
        private V newItem;
        private DiffInfo diffInfo;

        public int getOldIndex() {
            return oldIndex;
        }

        public int getNewIndex() {
            return newIndex;
        }

        public int getDiffScore() {
            return diffScore;
        }

        public V getOldItem() {
            return oldItem;
        }

        public V getNewItem() {
            return newItem;
        }

        public DiffInfo getDiffInfo() {
            return diffInfo;
        }

    }

    /**
     * 匹配信息列表
     * @param <V> 文本类型
     */
    protected static class MatchItems<V extends TextItem> implements Iterable<MatchItem<V>> {

        private final List<MatchItem<V>> items;
        /**
         * Lookups by older and by newer index; since resolveBestMatches keeps each index once,
         * each map has one entry per item.
         */
        private final Map<Integer, MatchItem<V>> older = new LinkedHashMap<>();
        private final Map<Integer, MatchItem<V>> newer = new LinkedHashMap<>();

        /**
         * 构造匹配节点列表
         * @param items 节点列表
         */
        private MatchItems(List<MatchItem<V>> items) {
            this.items = items;

            for (MatchItem<V> item : items) {
                older.put(item.oldIndex, item);
                newer.put(item.newIndex, item);
            }
        }

        @Override
        public Iterator<MatchItem<V>> iterator() {
            return items.iterator();
        }

        /**
         * 根据较旧的索引获取匹配项
         * @param oldIndex 较旧的索引
         * @return 匹配信息
         */
        public MatchItem<V> getByOldIndex(int oldIndex) {
            // Returns null for an older index with no match.
            return older.get(oldIndex);
        }

        /**
         * 根据较新的索引获取匹配项
         * @param newIndex 较新的索引
         * @return 匹配信息
         */
        public MatchItem<V> getByNewIndex(int newIndex) {
            return newer.get(newIndex);
        }

        /**
         * 是否包含较旧的匹配索引信息
         * @param oldIndex 较旧的行索引
         * @return true表示存在较旧的匹配信息
         */
        public boolean containsOldIndex(int oldIndex) {
            return older.containsKey(oldIndex);
        }

        /**
         * 是否包含较新的匹配索引信息
         * @param newIndex 较新的行索引
         * @return true表示存在较新的匹配信息
         */
        public boolean containsNewIndex(int newIndex) {
            return newer.containsKey(newIndex);
        }

    }

    /**
     * 较旧的与较新文本相同的行索引信息
     */
    protected static class ReferIndexes {

        /** 较旧的关系: older => newer */
        private final Map<Integer, Integer> olders = new HashMap<>();

        /** 较新的关系: newer => older */
        private final Map<Integer, Integer> newers = new HashMap<>();

        /**
         * Keeps a two-way map of moved pairs; add and delete must be given the same pair, or the
         * two maps drift apart.
         */
        public void addReferIndex(int oldIndex, int newIndex) {
            olders.put(oldIndex, newIndex);
            newers.put(newIndex, oldIndex);
        }

        public void delReferIndex(int oldIndex, int newIndex) {
            olders.remove(oldIndex);
            newers.remove(newIndex);
        }

        public boolean containsOlder(int oldIndex) {
            return olders.containsKey(oldIndex);
        }

        public boolean containsNewer(int newIndex) {
            return newers.containsKey(newIndex);
        }

        /**
         * Null when newIndex is not a move target; callers check containsNewer first because they
         * unbox the result.
         */
        public Integer getOlderIndex(int newIndex) {
            return newers.get(newIndex);
        }

    }

    /**
     * 较旧的与较新文本相同的分组信息
     */
    protected static class ReferGroups {

        /** 较旧的关系: older => group id */
        private final Map<Integer, Integer> olders = new HashMap<>();

        /** 较新的关系: newer => group id */
        private final Map<Integer, Integer> newers = new HashMap<>();

        public ReferGroups(ReferIndexes indexes) {
            // Ids start at 1 and follow HashMap iteration order, so they tell pairs apart but say
            // nothing about line position; both halves of a pair get the same id.
            int i = 1;
            for (Map.Entry<Integer, Integer> entry : indexes.olders.entrySet()) {
                int group = i++;
                olders.put(entry.getKey(), group);
                newers.put(entry.getValue(), group);
            }
        }

        public Integer getGroupByOlder(int oldIndex) {
            return olders.get(oldIndex);
        }

        public Integer getGroupByNewer(int newIndex) {
            return newers.get(newIndex);
        }

    }

}
