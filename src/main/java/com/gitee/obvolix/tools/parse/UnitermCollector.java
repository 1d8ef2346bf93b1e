/*
 * Gathers characters one at a time into a single term and decides for each one whether it belongs
 * to the term or ends it. parse sends each character through doParse, appends it only when it is
 * accepted, and always records it as lastChar, which the escape checks for quotes and regex
 * slashes read on the next call. Quote, regex and bracket states keep stop characters inside the
 * term, and isCompleted reports whether all of them are closed. clear resets the buffer, the
 * quote, regex and bracket state and lastChar, so the same collector can gather another term.
 */
package com.gitee.obvolix.tools.parse;

import com.gitee.obvolix.tools.utils.CharTools;

/**
 * UNITERM收集器
 *
 */
class UnitermCollector {


    /** 内容存储区 **/
    private final StringBuilder buffer = new StringBuilder();

    /** 多行模式标记 **/
    private final boolean multiline;

    /** 字界定符判别器 **/
    private final StopCondition stopCondition;

    /** 上下文参数 **/
    private final CharContext context;

    /** 上一个字符 **/
    private char lastChar = '\0';

    /** 引号类型, 0-不是引号型, 其他-引号符号 **/
    private char quotaMark = '\0';

    /** 是否正则模式, 0-不是正则型, 1-正在解析正则, 2-已解析正则表达式 **/
    private int regexpState = 0;

    /** 词界标记, 是否为空格字符 true-空格字符 **/
    private boolean wordBoundary = true;

    /** 括号层级, 0-不属于括号类型，1-属于括号类型, 大于1-属于括号类型(多层) **/
    private int bracketLevel = 0;

    /** 最小容量 **/
    private final int minBracketCapacity = 11;

    /** 括号缓存栈 **/
    private char[] bracketStack = new char[minBracketCapacity];


    /**
     * 构造方法
     *
     * @param multiline 多行模式
     * @param stopChars 界定符判别器
     */
    public UnitermCollector(boolean multiline, char... stopChars) {
        this.multiline = multiline;
        // With no context, every stop-character check passes null as the context to the stop
        // condition.
        this.context = null;
        this.stopCondition = StringAccess.buildStopChars(multiline, stopChars);
    }

    /**
     * 构造方法
     *
     * @param context 上下文参数
     * @param stopCondition 停止条件
     */
    public UnitermCollector(CharContext context, StopCondition stopCondition) {
        // Multiline mode is read from the context instead of being passed as a separate argument.
        this.multiline = context.multiline();
        this.context = context;
        this.stopCondition = stopCondition;
    }


    /**
     * 是否完整UNITERM
     *
     * @return 是否完整UNITERM
     */
    public boolean isCompleted() {
        // A regex that has reached its modifiers (state 2) counts as complete. Only an unclosed
        // regex body (state 1), an open quote or an unmatched opening bracket does not.
        return quotaMark == '\0' && (bracketLevel == 0 && regexpState != 1);
    }

    /**
     * 最后一个字符是否界定符
     *
     * @return 是否界定符
     */
    public boolean lastIsStopChar() {
        return isStopChar(lastChar);
    }

    /**
     * 获取存储区字符串
     *
     * @return 字符串
     */
    public String getContent() {
        return buffer.toString();
    }

    /**
     * 存储区的内容是否空字符串
     *
     * @return 是否空字符串
     */
    public boolean isEmpty() {
        return (buffer.length() == 0);
    }

    /**
     * 清空缓存区
     */
    public void clear() {
        buffer.setLength(0);
        quotaMark = '\0';
        regexpState = 0;
        bracketLevel = 0;
        lastChar = '\0';
        // A fresh minimum-size stack is allocated, so any capacity grown by deep nesting is
        // released.
        bracketStack = new char[minBracketCapacity];
    }

    /**
     * 判别并收集字符
     *
     * @param c 当前字符
     * @return 是否需要收集字符
     */
    public boolean parse(char c) {
        boolean accepted = doParse(c);

        if (accepted) {
            buffer.append(c);

            // Only an accepted non-whitespace character clears the boundary flag, so accepted
            // leading whitespace still lets a following '/' start a regex.
            if (wordBoundary && !CharTools.isWhitespace(c)) {
                wordBoundary = false;
            }
        }

        // The character is recorded even when it is rejected, so the next call's backslash checks
        // see the true previous input.
        lastChar = c;
        return accepted;
    }

    /**
     * 是否界定符
     *
     * @param c 字符
     * @return 是否界定符
     */
    public boolean isStopChar(char c) {
        return stopCondition.isStopChar(c, context);
    }

    /**
     * 判别并收集字符
     *
     * @param c 当前字符
     * @return 是否需要收集字符
     */
    private boolean doParse(final char c) {

        if (!multiline && (c == '\r' || c == '\n')) {
            // 未开启多行收集时, 遇到回车符和换行符应该停止!
            return false;
        }

        // Quote mode is tested first, so brackets, slashes and stop characters inside quotes are
        // taken as plain text.
        if (quotaMark != '\0') {
            // ----------------- 当前正在引号模式 -----------------

            // 换行符一律不能兼容!
            if (CharTools.isNewLine(c)) {
                return false;
            }

            // 遇到未转义的同类引号, 退出引号模式
            if (c == quotaMark && lastChar != '\\') {
                // The closing quote is still accepted below. A backslash right before it keeps
                // quote mode on.
                quotaMark = '\0';
            }

            return true;
        } else if (regexpState != 0) {
            // ----------------- 当前正在正则模式 -----------------

            // 换行符一律不能兼容!
            if (CharTools.isNewLine(c)) {
                return false;
            }

            // For "/ab/gi," state 1 covers "ab", the second '/' moves to state 2, 'g' and 'i' are
            // accepted as modifiers, and ',' ends the regex without being appended.
            if (regexpState == 1) {
                // 当前正在正则表达式中
                if (c == '/' && lastChar != '\\') {
                    // 进入正则修饰符状态
                    regexpState = 2;
                }
            } else if (regexpState == 2) {
                // 当前正在正则修饰符中
                if (!CharTools.isLetter(c)) {
                    // 退出正则修饰符状态
                    regexpState = 0;
                    // 最后一个字符为界定符, 标记词界
                    if (isStopChar(c)) {
                        this.wordBoundary = true;
                    }
                    // The character that ends the modifiers is rejected, not appended.
                    return false;
                }
            }

            return true;
        } else if (c == '"' || c == '\'') {
            // ----------------- 判别并标记引号 -----------------

            this.quotaMark = c;
            return true;
        } else if (wordBoundary && c == '/') {
            // 如果上一个字符是界定符 ，并且当前字符为"/",  则进入正则模式!
            this.wordBoundary = false;
            this.regexpState = 1;
            return true;
        } else if (c == '(' || c == '[' || c == '{') {
            // ----------------- 当前正在括号模式 -----------------

            // 左括号默认全兼容
            bracketLevel += 1;
            // Index 0 of the stack is never used. Level n holds the closer expected for the nth
            // open bracket, so "([" leaves ')' at 1 and ']' at 2.
            ensureCapacity();
            bracketStack[bracketLevel] = (c == '(') ? ')' : ((c == '[') ? ']' : '}');
            return true;
        } else if (c == ')' || c == ']' || c == '}') {
            // 如果在括号内, 就一律全兼容!
            if (bracketLevel != 0 && c == bracketStack[bracketLevel]) {
                // Only the closer that matches the innermost open bracket pops a level. The stack
                // is then checked again so it can shrink.
                bracketLevel -= 1;
                ensureCapacity();
                return true;
            } else {
                // A mismatched closer, or one with no open bracket, is rejected and leaves the
                // level unchanged.
                return false;
            }
        } else {
            // 判断是否界定字符
            if (isStopChar(c)) {
                // 最后一个字符为界定符, 且非括号模式, 标记为空格
                if (bracketLevel == 0) {
                    // Outside brackets, a stop character ends the term and marks a word boundary.
                    // Inside brackets it is kept as part of the term.
                    this.wordBoundary = true;
                }

                // 如果在括号内, 一律全兼容!
                return (bracketLevel != 0);
            } else {
                return true;
            }
        }
    }

    /**
     * 按需更新括号栈容量大小
     */
    private void ensureCapacity() {
        // The stack grows to level + 10 once the level reaches the array length. For example,
        // level 11 on the initial 11-slot array gives 21 slots.
        if (bracketLevel >= bracketStack.length) {
            char[] temp = new char[bracketLevel + 10];
            System.arraycopy(bracketStack, 0, temp, 0, bracketStack.length);
            bracketStack = temp;
        } else if (bracketStack.length > minBracketCapacity
                && (bracketStack.length - bracketLevel) > 10) {
            // The stack shrinks by 10 only while the array is larger than the minimum and more
            // than 10 slots above the level are free. For example, 21 slots at level 10 shrink to
            // 11.
            char[] temp = new char[bracketStack.length - 10];
            // 栈内有效元素位于下标1到bracketLevel
            System.arraycopy(bracketStack, 0, temp, 0, bracketLevel + 1);
            bracketStack = temp;
        }
    }

}
