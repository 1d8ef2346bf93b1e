/*
 * Decides whether two text fragments count as alike. An older fragment whose core is a run of the
 * placeholder character, padded only by whitespace and punctuation, is alike with anything.
 * Otherwise both fragments must consist only of whitespace plus punctuation, or only of whitespace
 * plus the ignore characters. Both character sets are built once in the constructor as map key
 * sets, with whitespace left out and punctuation removed from the ignore set.
 */
package com.gitee.obvolix.tools.compare;

import com.gitee.obvolix.able.beans.SubString;
import com.gitee.obvolix.tools.utils.CharTools;
import com.gitee.obvolix.tools.utils.VerifyTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 相似词语解析器的简单实现
 */
public class SimpleLikeWordResolver implements LikeWordResolver {

    /** 忽略的占位符 */
    protected final char placeholder;

    /** 忽略的符号标点 */
    protected final Map<Character, ?> punctuations;

    /** 忽略的字符 */
    protected final Map<Character, ?> ignoreChars;

    /**
     * 构造比较选项
     * <p>placeholder = '_'
     * <p>punctuations = TextComparator.getPunctuations()
     */
    public SimpleLikeWordResolver() {
        // With no ignore characters the ignore map is empty, so the ignore test cannot pass for
        // text holding any non-whitespace character.
        this('_', TextComparator.getPunctuations(), null);
    }

    /**
     * 构造比较选项
     * <p>placeholder = '_'
     * <p>punctuations = TextComparator.getPunctuations()
     *
     * @param ignoreChars 忽略字符
     */
    public SimpleLikeWordResolver(final char[] ignoreChars) {
        this('_', TextComparator.getPunctuations(), ignoreChars);
    }

    /**
     * 构造比较选项
     * @param placeholder 忽略的占位符
     * @param punctuations 忽略的符号
     * @param ignoreChars 忽略字符
     */
    public SimpleLikeWordResolver(char placeholder, char[] punctuations, char[] ignoreChars) {
        this.placeholder = placeholder;
        // Punctuation is built first because the ignore set is filtered against it.
        this.punctuations = charMapping(punctuations);
        this.ignoreChars = charMapping(ignoreChars, this.punctuations);
    }

    @Override
    public boolean isLikeWords(SubString older, SubString newer) {
        String oldText = older.getContent();
        String newText = newer.getContent();

        // 较旧的文本是占位符文本, 则直接返回true
        if (VerifyTools.isNotBlank(oldText) && isPlaceholder(oldText)) {
            return true;
        }

        // 两个文本都只由符号标点或忽略字符构成
        return isAllInChars(oldText, newText, punctuations) || isAllInChars(oldText, newText, ignoreChars);
    }

    //判断是不是占位符
    protected boolean isPlaceholder(String text) {
        if (VerifyTools.isBlank(text)) {
            return false;
        }

        // Skips leading whitespace and punctuation, stopping at the first placeholder or other
        // character; the loop below does the same from the right without crossing start.
        int start = 0;
        for (; start < text.length(); start++) {
            char c = text.charAt(start);
            if (c == placeholder) {
                break;
            }
            if (CharTools.isWhitespace(c) || punctuations.containsKey(c)) {
                continue;
            }
            break;
        }
        int end = text.length() - 1;
        for (; end >= start; end--) {
            char c = text.charAt(end);
            if (c == placeholder) {
                break;
            }
            if (CharTools.isWhitespace(c) || punctuations.containsKey(c)) {
                continue;
            }
            break;
        }
        // start must be below end, so the core spans at least two characters: " __ " gives core
        // "__" and is a placeholder, a lone "_" gives start 0 and end 0 and is not, and "_a_"
        // fails in the check below.
        if (start >= end) {
            return false;
        }

        String core = text.substring(start, end + 1);
        for (int i = 0; i < core.length(); i++) {
            if (core.charAt(i) != placeholder) {
                return false;
            }
        }
        return true;
    }

    //两个文本的内容都属于允许的字符范围
    protected boolean isAllInChars(String older, String newer, Map<Character, ?> allowedChars) {
        return isAllInChars(older, allowedChars) && isAllInChars(newer, allowedChars);
    }

    //文本的内容都属于允许的字符范围
    protected boolean isAllInChars(String text, Map<Character, ?> allowedChars) {
        // A blank text counts as all allowed before the set is looked at, so two blank fragments
        // are alike under either set.
        if (VerifyTools.isBlank(text)) {
            return true;
        }
        if (VerifyTools.isBlank(allowedChars)) {
            return false;
        }

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Whitespace is always allowed, which is why charMapping never stores it.
            if (CharTools.isWhitespace(c)) {
                continue;
            }
            if (allowedChars.containsKey(c)) {
                continue;
            }
            return false;
        }

        return true;
    }

    //字符映射
    private static Map<Character, ?> charMapping(char[] chars) {
        return charMapping(chars, null);
    }

    //字符映射
    private static Map<Character, ?> charMapping(char[] chars, Map<Character, ?> removeChars) {
        Map<Character, Object> mapping = new HashMap<>();
        if (chars == null) {
            return mapping;
        }

        for (char c : chars) {
            // Values are null and only the keys are used, as a set; characters found in
            // removeChars, and whitespace, are skipped.
            if (removeChars == null || removeChars.containsKey(c) == false) {
                if (CharTools.isWhitespace(c) == false) {
                    mapping.put(c, null);
                }
            }
        }

        return mapping;
    }

}
