/*
 * Describes one fragment of a text comparison: its DiffType, the older text and the resulting
 * text, plus a compact string form of all three.
 */
package com.gitee.obvolix.tools.compare;

import java.io.Serializable;

/**
 * 文本差异项
 */
public class DiffItem implements Serializable {

    private static final long serialVersionUID = 4729863198430200231L;

    /** 差异类型 */
    private DiffType type;

    /** 原始文本 */
    private String original;

    /** 最终文本 */
    private String text;

    /**
     * 构造文本片段对象
     * @param type 差异类型
     * @param original 原始文本
     * @param text 最终文本
     */
    public DiffItem(final DiffType type, final String original, final String text) {
        this.type = type;
        this.text = text;
        this.original = original;
    }

    public DiffType getType() {
        return type;
    }

    public void setType(final DiffType type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(final String original) {
        this.original = original;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();

        // The prefix is the first letter of the type name, e.g. 'd' for delete and 'r' for
        // replace; ignore would give 'i', so it is written as 'n'. A null type throws
        // NullPointerException here.
        char prefix = (type == DiffType.ignore? 'n' : type.name().charAt(0));
        buffer.append('{').append(prefix).append(':');
        // E.g. a replace of "ab" by "cd" prints {r:ab->cd}, and a delete of "ab" with null text
        // prints {d:ab-> }, since an empty text becomes one space.
        if (original != null && original.length() > 0) {
            buffer.append(original).append("->");
        }
        if (text == null || text.length() == 0) {
            buffer.append(' ');
        } else {
            buffer.append(text);
        }
        buffer.append('}');

        return buffer.toString();
    }

}
