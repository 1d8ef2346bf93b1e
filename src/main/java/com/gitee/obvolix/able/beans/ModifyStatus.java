package com.gitee.obvolix.able.beans;

/**
 * 只读控制: 锁定之后不能再修改
 */
public class ModifyStatus {

    /** 是否已锁定为只读 **/
    private boolean unmodifiable;

    /**
     * 锁定为只读(不可解锁)
     */
    public void lockToUnmodifiable() {
        this.unmodifiable = true;
    }

    /**
     * 检查是否可修改
     *
     * @throws UnsupportedOperationException 已锁定为只读
     */
    public void checkModifiable() {
        if (this.unmodifiable) {
            throw new UnsupportedOperationException("The object is locked to unmodifiable.");
        }
    }

}
