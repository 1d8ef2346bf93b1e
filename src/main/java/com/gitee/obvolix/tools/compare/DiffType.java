package com.gitee.obvolix.tools.compare;

/**
 * DiffItem.toString shows each constant by its first letter, with ignore shown as 'n'.
 */
public enum DiffType {

    /** 较旧的有, 较新的没有 */
    delete,

    /** 较旧的没有, 较新的有 */
    insert,

    /** 同一位置的较旧的和较新的文本不同 */
    replace,

    /** 较旧的和较新的文本相似 */
    like,

    /** 较旧的和较新的文本相同 */
    equals,

    /** 较旧的和较新的文本差异允许忽略 */
    ignore,
}
