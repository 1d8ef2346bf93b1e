/*
 * Holds two optional resolvers for text comparison; when either is null, TextComparator falls back
 * to its simple default.
 */
package com.gitee.obvolix.tools.compare;

/** 文本比对选项
 *
 */
public class TextCompareOptions {

	private LikeWordResolver likeWordResolver;
	private DiffInfo.Resolver diffInfoResolver;

	public LikeWordResolver getLikeWordResolver() {
		return likeWordResolver;
	}

	public void setLikeWordResolver(LikeWordResolver likeWordResolver) {
		this.likeWordResolver = likeWordResolver;
	}

	/**
	 * Shortcut that wraps the given characters in a new SimpleLikeWordResolver.
	 */
	public void setLikeWordResolver(char[] ignoreChars) {
		this.likeWordResolver = new SimpleLikeWordResolver(ignoreChars);
	}

	public DiffInfo.Resolver getDiffInfoResolver() {
		return diffInfoResolver;
	}

	public void setDiffInfoResolver(DiffInfo.Resolver diffInfoResolver) {
		this.diffInfoResolver = diffInfoResolver;
	}

}
