/*
 * Tests TextCompareTools: compareText diffs two strings into typed segments, and compareLines
 * matches two lists of lines with a similarity threshold. In the detail text, segments are e
 * (equal), r (replace), l (like), i (insert), d (delete) and n (ignored block). The DiffInfo flags
 * are matched, found and a score. Like segments, from punctuation, a ___ placeholder or chars
 * chosen through TextCompareOptions, keep a text matched with a score of 1. A line moved to
 * another place is shown as two refer entries that share an id.
 */
package com.gitee.obvolix.tools.compare;

import com.gitee.obvolix.able.beans.TextItem;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TextCompareToolsTest {

    private static final TextCompareOptions DEFAULTS = new TextCompareOptions();

    /**
     * The options are passed straight through, so tests can compare the defaults with custom like
     * chars.
     */
    private static DiffInfo text(String older, String newer, TextCompareOptions options) {
        return TextCompareTools.compareText(older, newer, options);
    }

    // each LineDiff as "type old>new", a refer entry with "#id"
    private static String lines(List<String> older, List<String> newer, TextCompareOptions options) {
        StringBuilder buffer = new StringBuilder();
        // The 0.6 threshold decides when two different lines still pair up as "like" instead of a
        // delete and an insert.
        for (LineDiff<TextItem> d : TextCompareTools.compareLines(items(older), items(newer), 0.6, options)) {
            buffer.append(d.getDiffType()).append(' ').append(d.getOldItem() == null ? "" : d.getOldItem().getText())
                    .append('>').append(d.getNewItem() == null ? "" : d.getNewItem().getText())
                    .append(d.isRefer() ? "#" + d.getReferId() : "").append("; ");
        }
        return buffer.toString();
    }

    private static List<TextItem> items(List<String> texts) {
        List<TextItem> items = new ArrayList<>();
        for (String text : texts) {
            // TextItem is implemented as a lambda returning the text, which works because it has a
            // single abstract method.
            items.add(() -> text);
        }
        return items;
    }

    @Test
    void compareTwoTexts() {
        DiffInfo info = text("Dear Tom, the fee is 100 yuan.", "Dear Jerry, the fee is 100 yuan!", DEFAULTS);
        // A replaced word and a changed final punctuation mark give a score between 0.8 and 1. The
        // replace makes the text neither matched nor found.
        assertEquals("[{e:Dear }, {r:Tom->Jerry}, {e:, the fee is 100 yuan}, {l:.->!}]", info.getDetails().toString());
        assertFalse(info.isMatched());
        assertFalse(info.isFound());
        assertTrue(info.getScore() > 0.8 && info.getScore() < 1, "score " + info.getScore());
    }

    @Test
    void compareTwoListsOfLines() {
        String result = lines(Arrays.asList("alpha line one", "beta line two", "gamma line three", "delta four"),
                Arrays.asList("beta line two", "alpha line one", "gamma line 3", "new epsilon"), DEFAULTS);
        // The moved line appears twice with the same id: first on the old side with an empty new
        // side, then on the new side where it now sits. "three" versus "3" is close enough to pair
        // as like, while the unrelated last lines become a delete and an insert.
        assertEquals("equals alpha line one>#1; equals beta line two>beta line two; equals >alpha line one#1; "
                + "like gamma line three>gamma line 3; delete delta four>; insert >new epsilon; ", result);
    }

    @Test
    void textRules() {
        // identical
        DiffInfo info = text("hello world", "hello world", DEFAULTS);
        // Identical text is both matched and found, with a score of exactly 1.0.
        assertTrue(info.isMatched() && info.isFound());
        assertEquals(1.0, info.getScore());
        // a replaced word, a small insert
        info = text("the quick fox", "the slow fox", DEFAULTS);
        assertEquals("[{e:the }, {r:quick->slow}, {e: fox}]", info.getDetails().toString());
        assertTrue(!info.isMatched() && !info.isFound() && info.getScore() < 1);
        assertEquals("[{e:ab}, {i:X}, {e:cdef}]", text("abcdef", "abXcdef", DEFAULTS).getDetails().toString());
        // punctuation only (English and Chinese), a ___ placeholder: like, still matched with score 1
        info = text("hello, world.", "hello world", DEFAULTS);
        // Punctuation that is dropped or changed counts as like, so the text stays matched with
        // score 1. The same holds for the full-width marks in the next check.
        assertEquals("[{e:hello}, {l:,-> }, {e: world}, {l:.-> }]", info.getDetails().toString());
        assertTrue(info.isMatched());
        assertEquals(1.0, info.getScore());
        assertEquals("[{e:好的}, {l:，->。}, {e:谢谢}]", text("好的，谢谢", "好的。谢谢", DEFAULTS).getDetails().toString());
        // A ___ placeholder in the old text is like any filled-in word.
        info = text("name: ___ end", "name: Tom end", DEFAULTS);
        assertEquals("[{e:name: }, {l:___->Tom}, {e: end}]", info.getDetails().toString());
        assertTrue(info.isMatched());
        // a large block inserted at the head or tail: ignore, found but not matched
        info = text("Dear Tom, welcome.", "Note: read this first. Dear Tom, welcome.", DEFAULTS);
        // A large block added before the old text is marked n. The old text is then found, but the
        // whole is not matched.
        assertEquals("[{n:Note: read this first. }, {e:Dear Tom, welcome.}]", info.getDetails().toString());
        assertTrue(info.isFound() && !info.isMatched());
        // The added block contains "abc" again, yet the match is anchored to the later "abc def"
        // and the whole prefix is ignored.
        info = text("abc def", "abc XYZXYZXYZ abc def", DEFAULTS);
        assertEquals("[{n:abc XYZXYZXYZ }, {e:abc def}]", info.getDetails().toString());
        info = text("Dear Tom, welcome.", "Dear Tom, welcome. Best regards, the whole team", DEFAULTS);
        assertEquals("[{e:Dear Tom, welcome.}, {n: Best regards, the whole team}]", info.getDetails().toString());
        assertTrue(info.isFound() && !info.isMatched());
    }

    @Test
    void customLikeWordResolver() {
        TextCompareOptions options = new TextCompareOptions();
        options.setLikeWordResolver(new char[] { '#' });
        // With the defaults a removed '#' is a delete. With '#' set as a like char, the next check
        // shows it as like and the text as matched.
        assertEquals("[{e:abc}, {d:#-> }, {e:def}]", text("abc#def", "abcdef", DEFAULTS).getDetails().toString());
        DiffInfo info = text("abc#def", "abcdef", options);
        assertEquals("[{e:abc}, {l:#-> }, {e:def}]", info.getDetails().toString());
        assertTrue(info.isMatched());
        // punctuations stay like beside the ignored chars
        assertTrue(text("abc,def", "abc;def", options).isMatched());
        // options reach the line comparison: the line is equal, not only like
        List<String> older = Arrays.asList("abc#def ghi", "second");
        List<String> newer = Arrays.asList("abcdef ghi", "second");
        assertEquals("like abc#def ghi>abcdef ghi; equals second>second; ", lines(older, newer, DEFAULTS));
        // With the custom like chars passed through, the first line counts as equal instead of
        // like.
        assertEquals("equals abc#def ghi>abcdef ghi; equals second>second; ", lines(older, newer, options));
    }

    @Test
    void lineMoves() {
        // A line moved to the head gives the new-side refer entry first and the old-side entry
        // last. A line moved to the tail starts with the old-side refer entry, followed later by
        // the new-side one with the same id instead of an insert.
        List<String> older = Arrays.asList("a1 first", "b2 second", "c3 third");
        // moved to the head: new side first
        assertEquals("equals >c3 third#1; equals a1 first>a1 first; equals b2 second>b2 second; equals c3 third>#1; ",
                lines(older, Arrays.asList("c3 third", "a1 first", "b2 second"), DEFAULTS));
        // moved to the tail: the new side is a refer entry with the same id, not an insert
        assertEquals("equals a1 first>#1; equals b2 second>b2 second; equals c3 third>c3 third; "
                + "delete d4 fourth>; equals >a1 first#1; insert >x; ",
                lines(Arrays.asList("a1 first", "b2 second", "c3 third", "d4 fourth"),
                        Arrays.asList("b2 second", "c3 third", "a1 first", "x"), DEFAULTS));
    }

}
