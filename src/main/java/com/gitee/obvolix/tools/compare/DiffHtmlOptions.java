/*
 * Holds three settings for HTML diff output: whether they apply to the newer text, whether
 * differences are wrapped in span tags, and the filler written for spaces. Each setter returns
 * this, so calls can be chained.
 */
package com.gitee.obvolix.tools.compare;

import java.io.Serializable;

/**
 * 差异HTML输出的选项设置
 */
public class DiffHtmlOptions implements Serializable {

    private static final long serialVersionUID = 1019094977269209981L;

    /** 应用与较新的文本 */
    private boolean applyToNewer = true;

    /** 是否使用 &lt;span&gt; 标签来包裹差异 */
    private boolean useSpanTag = false;

    /** 空格填充字符 */
    private String spaceChars = "&nbsp;&nbsp;";


    public boolean isApplyToNewer() {
        return applyToNewer;
    }

    public DiffHtmlOptions setApplyToNewer(boolean applyToNewer) {
        this.applyToNewer = applyToNewer;
        return this;
    }

    public boolean isUseSpanTag() {
        return useSpanTag;
    }

    public DiffHtmlOptions setUseSpanTag(boolean useSpanTag) {
        this.useSpanTag = useSpanTag;
        return this;
    }

    public String getSpaceChars() {
        return spaceChars;
    }

    /**
     * No check is made, so a null or empty value is stored as given.
     */
    public DiffHtmlOptions setSpaceChars(String spaceChars) {
        this.spaceChars = spaceChars;
        return this;
    }

}
