/*
 * Result for one line of a line comparison: its DiffType, the older and newer items (one may be
 * null for deletes, inserts and moved lines), the similarity details, and a refer flag with a
 * group id linking the older and newer halves of a moved line.
 */
package com.gitee.obvolix.tools.compare;

import java.io.Serializable;

/**
 * 数据信息比较结果
 */
public class LineDiff<V> implements Serializable {

    private static final long serialVersionUID = 7499084478197050127L;

    /** 差异类型 */
    private DiffType diffType;

    /** 较旧的对象 */
    private V oldItem;

    /** 较新的对象 */
    private V newItem;

    /** 相似度信息 */
    private DiffInfo diffInfo;

    /**
     * 是否引用了另一个具有相同的文本的项.
     * @see #referId
     */
    private boolean refer;

    /**
     * 引用的ID.
     * @see #refer
     */
    private Integer referId;

    public DiffType getDiffType() {
        return diffType;
    }

    public void setDiffType(DiffType diffType) {
        this.diffType = diffType;
    }

    public V getOldItem() {
        return oldItem;
    }

    public void setOldItem(V oldItem) {
        this.oldItem = oldItem;
    }

    public V getNewItem() {
        return newItem;
    }

    public void setNewItem(V newItem) {
        this.newItem = newItem;
    }

    public DiffInfo getDiffInfo() {
        return diffInfo;
    }

    public void setDiffInfo(DiffInfo diffInfo) {
        this.diffInfo = diffInfo;
    }

    public boolean isRefer() {
        return refer;
    }

    public void setRefer(boolean refer) {
        this.refer = refer;
    }

    /**
     * LineComparator sets it together with refer; both halves of one moved pair carry the same id,
     * which has no link to line position.
     */
    public Integer getReferId() {
        return referId;
    }

    public void setReferId(Integer referId) {
        this.referId = referId;
    }

}
