/*
 * Compares an older and a newer text with DiffMatchPatch and turns its runs into DiffItem values
 * for a DiffInfo.Resolver. handleDiffItems may first shift the first EQUAL run behind a following
 * DELETE or INSERT that ends with the same text, and then merges neighbouring runs of one kind.
 * The conversion holds each DELETE until the next run shows whether an INSERT pairs with it as a
 * replace. It marks large inserts at the head or tail as ignored when some run is EQUAL, and lets
 * a LikeWordResolver turn a delete, insert or replace into a like item. Both resolvers come from
 * the options, or from simple defaults.
 */
package com.gitee.obvolix.tools.compare;

import com.gitee.obvolix.able.beans.SubString;
import com.gitee.obvolix.able.map.walk.MapWalker;
import com.gitee.obvolix.able.model.entry.EachEntry;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch.Diff;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch.Operation;
import com.gitee.obvolix.tools.files.PathTools;
import com.gitee.obvolix.tools.utils.ConvertTools;
import com.gitee.obvolix.tools.utils.MapTools;
import com.gitee.obvolix.tools.utils.RuleTools;
import com.gitee.obvolix.tools.utils.VerifyTools;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 文本内容比对器
 *
 */
class TextComparator {

	private final String older;
	private final String newer;
	private final TextCompareOptions options;

	public TextComparator(String older, String newer, TextCompareOptions options) {
		this.older = older;
		this.newer = newer;
		this.options = options;
	}

	/** 进行文本差异比较
	 */
	public DiffInfo compare() {
		DiffMatchPatch comparator = new DiffMatchPatch();
		LinkedList<Diff> results = comparator.diffMain(this.older, this.newer);

		handleDiffItems(results);

		// With no EQUAL run, the head and tail ignore rules below are switched off, and every
		// insert is reported as an insert or a replace.
		boolean existEquals = false;
		for (Diff item : results) {
			if (item.operation == Operation.EQUAL) {
				existEquals = true;
				break;
			}
		}

		List<DiffItem> diffItems = new ArrayList<>();
		// A DELETE waits here until the next run decides whether it pairs with an INSERT as a
		// replace or stands alone as a delete.
		Diff prevDelete = null;
		// These are character offsets into older and newer. oldIndex moves past a DELETE as soon
		// as it is held, newIndex moves past each INSERT, and both move past EQUAL runs.
		int oldIndex = 0;
		int newIndex = 0;
		for (int i = 0, z = results.size() - 1; i <= z; i++) {
			Diff item = results.get(i);

			if (item.operation == Operation.INSERT) {
				// An empty diffItems means nothing has been emitted yet, so this INSERT opens the
				// result. The ignore item goes first, and any held DELETE follows as a plain
				// delete rather than a replace.
				if (existEquals && diffItems.isEmpty() && isIgnoreItem(item, prevDelete)) {
					// 头个节点就是新增的大块内容, 需要忽略
					diffItems.add(new DiffItem(DiffType.ignore, null, item.text));
					if (prevDelete != null) {
						diffItems.add(newDeleteDiffItem(prevDelete, oldIndex, newIndex));
						prevDelete = null;
					}
					newIndex += item.text.length();
					continue;
				}

				// The held DELETE is flushed before the closing ignore item. With a held delete of
				// 3 characters, an insert of 7 is ignored (7 > 6), while an insert of 6 falls
				// through and becomes a replace.
				if (existEquals && i == z && isIgnoreItem(item, prevDelete)) {
					// 尾个节点就是新增的大块内容, 需要忽略
					if (prevDelete != null) {
						diffItems.add(newDeleteDiffItem(prevDelete, oldIndex, newIndex));
						prevDelete = null;
					}
					diffItems.add(new DiffItem(DiffType.ignore, null, item.text));
					newIndex += item.text.length();
					continue;
				}

				// A non-ignored INSERT after a DELETE forms one replace item. The continue skips
				// the flush below, so the delete is not emitted twice.
				if (prevDelete != null) {
					diffItems.add(newReplaceDiffItem(item, prevDelete, oldIndex, newIndex));
					prevDelete = null;
					newIndex += item.text.length();
					continue;
				}
			}

			if (prevDelete != null) {
				diffItems.add(newDeleteDiffItem(prevDelete, oldIndex, newIndex));
				prevDelete = null;
			}

			if (item.operation == Operation.DELETE) {
				prevDelete = item;
				oldIndex += item.text.length();

			} else if (item.operation == Operation.INSERT) {
				diffItems.add(newInsertDiffItem(item, oldIndex, newIndex));
				newIndex += item.text.length();

			} else {
				diffItems.add(new DiffItem(DiffType.equals, null, item.text));
				oldIndex += item.text.length();
				newIndex += item.text.length();
			}
		}

		if (prevDelete != null) {
			diffItems.add(newDeleteDiffItem(prevDelete, oldIndex, newIndex));
		}

		return getDiffInfoResolver().resolveDiffInfo(this.older, this.newer, diffItems);
	}

	private DiffInfo.Resolver getDiffInfoResolver() {
		if (this.options.getDiffInfoResolver() != null) {
			return this.options.getDiffInfoResolver();
		}
		return new SimpleDiffInfoResolver();
	}

	/**
	 * This is called once per delete, insert or replace item, so without a configured resolver a
	 * new SimpleLikeWordResolver is built for each of them.
	 */
	private LikeWordResolver getLikeWordResolver() {
		if (this.options.getLikeWordResolver() != null) {
			return this.options.getLikeWordResolver();
		}
		return new SimpleLikeWordResolver();
	}

	/** 判断是否为忽略项目<br>
	 * 当大块新增时, 需要忽略
	 */
	private static boolean isIgnoreItem(Diff insert, Diff delete) {
		if (delete == null) {
			return true;
		}
		// A DELETE "ab" (2) paired with an INSERT "abcde" (5) gives 5 > 4, so the insert counts as
		// a large block.
		return insert.text.length() > delete.text.length() * 2;
	}

	/**
	 * 创建删除节点
	 *
	 * @param delete 删除节点
	 * @param oldIndex 在原始文本中在索引
	 * @param newIndex 在新文本中的索引
	 */
	private DiffItem newDeleteDiffItem(Diff delete, int oldIndex, int newIndex) {
		SubString oldPart = new SubString(delete.text, oldIndex, oldIndex + delete.text.length());
		SubString newPart = new SubString(null, newIndex, newIndex);
		// Each part carries its whole source text under "origin", so the like-word resolver
		// receives the full text along with the changed range.
		oldPart.putExtra("origin", this.older);
		newPart.putExtra("origin", this.newer);

		boolean isLike = getLikeWordResolver().isLikeWords(oldPart, newPart);
		if (isLike) {
			return new DiffItem(DiffType.like, delete.text, null);
		} else {
			return new DiffItem(DiffType.delete, delete.text, null);
		}
	}

	/**
	 * 创建新增节点
	 *
	 * @param insert 新增节点
	 * @param oldIndex 在原始文本中在索引
	 * @param newIndex 在新文本中的索引
	 */
	private DiffItem newInsertDiffItem(Diff insert, int oldIndex, int newIndex) {
		SubString oldPart = new SubString(null, oldIndex, oldIndex);
		SubString newPart = new SubString(insert.text, newIndex, newIndex + insert.text.length());
		oldPart.putExtra("origin", this.older);
		newPart.putExtra("origin", this.newer);

		boolean isLike = getLikeWordResolver().isLikeWords(oldPart, newPart);
		if (isLike) {
			return new DiffItem(DiffType.like, null, insert.text);
		} else {
			return new DiffItem(DiffType.insert, null, insert.text);
		}
	}

	/** 创建替换节点
	 *
	 * @param insert   新增节点
	 * @param delete   删除节点
	 * @param oldIndex 在原始文本中在索引
	 * @param newIndex 在新文本中的索引
	 */
	private DiffItem newReplaceDiffItem(Diff insert, Diff delete, int oldIndex, int newIndex) {
		SubString oldPart = new SubString(delete.text, oldIndex, oldIndex + delete.text.length());
		SubString newPart = new SubString(insert.text, newIndex, newIndex + insert.text.length());
		oldPart.putExtra("origin", this.older);
		newPart.putExtra("origin", this.newer);

		boolean isLike = getLikeWordResolver().isLikeWords(oldPart, newPart);
		if (isLike) {
			return new DiffItem(DiffType.like, delete.text, insert.text);
		} else {
			return new DiffItem(DiffType.replace, delete.text, insert.text);
		}
	}

	private static void handleDiffItems(List<Diff> results) {
		if (results.isEmpty()) {
			return;
		}

		boolean changes = false;
		// Only the first EQUAL run before the last position is examined. Every path after finding
		// it ends in a break, and runs before it are skipped.
		for (int i = 0; i < results.size() - 1; i++) {
			Diff item = results.get(i);
			if (item.operation != Operation.EQUAL) {
				continue;
			}

			i++;
			Diff next = results.get(i);
			if (next.operation == Operation.DELETE) {
				final String firstText = item.text;
				// This index test amounts to an endsWith check. EQUAL "ab" then DELETE "xyab"
				// matches at index 2, so the pair becomes DELETE "abxy" then EQUAL "ab", which
				// still spells "abxyab" in the old text.
				final int index = next.text.lastIndexOf(firstText);
				if (index >= 0 && index + firstText.length() == next.text.length()) {
					String nextText = next.text;
					item.operation = Operation.DELETE;
					item.text = firstText + nextText.substring(0, index);
					next.operation = Operation.EQUAL;
					next.text = firstText;
					changes = true;
				}
			}

			if (changes) {
				break;
			}

			Diff middle = null;
			i++;
			if (i < results.size() && next.operation == Operation.DELETE) {
				middle = next;
				next = results.get(i);
			}

			if (next.operation == Operation.INSERT) {
				final String firstText = item.text;
				final int index = next.text.lastIndexOf(firstText);
				if (index >= 0 && index + firstText.length() == next.text.length()) {
					String nextText = next.text;
					item.operation = Operation.INSERT;
					item.text = firstText + nextText.substring(0, index);
					next.operation = Operation.EQUAL;
					next.text = firstText;
					changes = true;
					// Moving the DELETE after the new EQUAL keeps both texts intact. EQUAL "ab",
					// DELETE "d", INSERT "xyab" becomes INSERT "abxy", EQUAL "ab", DELETE "d", so
					// old is still "abd" and new is still "abxyab".
					if (middle != null) {
						results.remove(middle);
						results.add(i, middle);
					}
				}
			}
			break;
		}

		// The rewrite can leave two runs of one kind side by side, such as an earlier DELETE next
		// to the new one, or the new EQUAL next to a following EQUAL.
		if (changes) {
			// 合并所有相邻且类型相同的节点
			mergeAdjacentSameTypeNodes(results);
		}
	}

	/** 合并所有相邻且类型相同的节点 */
	private static void mergeAdjacentSameTypeNodes(List<Diff> results) {
		Iterator<Diff> iterator = results.iterator();
		if (!iterator.hasNext()) {
			return;
		}

		Diff last = iterator.next();
		while (iterator.hasNext()) {
			Diff item = iterator.next();
			if (last.operation == item.operation) {
				last.text += item.text;
				iterator.remove();
			} else {
				last = item;
			}
		}
	}

	/** 获取配置的标点符号列表 */
	protected static char[] getPunctuations() {
		URL resource = PathTools.findResource("settings/global/TextComparator.yml");
		Map<String, Object> map = RuleTools.parseYamlConfig(resource, "punctuations");
		Set<Character> punctuations = new LinkedHashSet<>();

		// Only collection values contribute characters. Character items are added as they are,
		// String items are split into single characters, and anything else is skipped.
		MapTools.each(map, new MapWalker.EachInterceptor() {

			@Override
			public void intercept(EachEntry entry) {
				Object value = entry.getValue();
				if (VerifyTools.isCollection(value)) {
					List<Object> list = ConvertTools.parseList(value);
					for (Object item : list) {
						if (item instanceof Character) {
							punctuations.add((Character) item);
						} else if (item instanceof String) {
							for (char c : ((String) item).toCharArray()) {
								punctuations.add(c);
							}
						}
					}
				}
			}

		});

		char[] result = new char[punctuations.size()];
		int i = 0;
		for (Character c : punctuations) {
			result[i++] = c;
		}
		return result;
	}

}
