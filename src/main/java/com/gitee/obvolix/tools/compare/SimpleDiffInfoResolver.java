/*
 * Builds a DiffInfo from diff fragments by counting characters held in common on each side. Equals
 * fragments count their text on both sides, like fragments count the original on the older side
 * and the text on the newer side, ignore fragments only add to an ignored total, and any other
 * type clears both flags.
 */
package com.gitee.obvolix.tools.compare;

import java.util.List;

/**
 * 结果信息解析器实现
 */
public class SimpleDiffInfoResolver implements DiffInfo.Resolver {

    @Override
    public DiffInfo resolveDiffInfo(final String older, final String newer, final List<DiffItem> diffItems) {
        // matched stays true only while every fragment is equals or like; found also tolerates
        // ignore.
        boolean allMatched = true;
        boolean allFound = true;
        int olderEquals = 0;
        int newerEquals = 0;
        int ignoreTotal = 0;

        for (DiffItem item : diffItems) {
            if (item.getType() == DiffType.equals) {
                olderEquals += item.getText().length();
                newerEquals += item.getText().length();
            } else if (item.getType() == DiffType.like) {
                olderEquals += (item.getOriginal() == null ? 0 : item.getOriginal().length());
                newerEquals += (item.getText() == null ? 0 : item.getText().length());
            } else if (item.getType() == DiffType.ignore) {
                ignoreTotal += item.getText().length();
                allMatched = false;
            } else {
                allMatched = false;
                allFound = false;
            }
        }

        int olderLength = older.length();
        // Integer division applies. E.g. 3 ignored chars in a 6-char newer text, 3 equal chars,
        // 3-char older: newerLength 5, score 0.5*3/3 + 0.5*3/5 = 0.8.
        int newerLength = newer.length() - ignoreTotal / 3; //忽略的字符数的1/3不计入较新文本的长度
        double matchedRate = 0;
        // An empty older text, or a newer length brought to zero or below by the ignore discount,
        // leaves the score at 0 instead of dividing by it.
        if (olderLength > 0 && newerLength > 0) {
            matchedRate = 0.5 * olderEquals / olderLength + 0.5 * newerEquals / newerLength;
        }

        DiffInfo result = new DiffInfo();
        result.setMatched(allMatched);
        result.setFound(allFound);
        result.setScore(matchedRate);
        result.setDetails(diffItems);

        return result;
    }

}
