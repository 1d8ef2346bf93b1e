/*
 * Tests MapMerger.merging, which deep-merges an old and a new map or list into a new result under
 * MergeOptions. Options come from the registry: simple options, or config options that also turn
 * "NULL"/"null" text into null. MergeOptions can be copied, given a mode such as append, prepend,
 * override or a key name, and tuned per path through a customization callback. A list can carry
 * its own options in a leading {"$merge$": ...} item, which is removed from the result. The inputs
 * are asserted to be left unchanged after each merge.
 */
package com.gitee.obvolix.able.map.merge;

import com.gitee.obvolix.tools.utils.JsonTools;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MapMergerTest {

    /**
     * Both option sets are shared by every test, so each test derives changes through copy() or
     * copyWith() instead of setters.
     */
    private static final MapMerger.MergeOptions simple = MapMergeRegistry.defaults.getSimpleOptions();
    private static final MapMerger.MergeOptions config = MapMergeRegistry.defaults.getConfigOptions();

    /**
     * Single quotes are swapped for double quotes before parsing, so test values cannot contain an
     * apostrophe.
     */
    private static Map<String, Object> map(String json) {
        return JsonTools.parseAsMap(json.replace('\'', '"'));
    }

    private static List<?> list(String json) {
        // A JSON array is parsed by wrapping it in an object under "list" and taking that value
        // back out.
        return (List<?>) map("{'list':" + json + "}").get("list");
    }

    @Test
    void testMergeMaps() {
        String oldText = "{'name':'a','db':{'host':'h','port':3306,'user':'u','urls':['x','y']},'note':'n','tags':['t']}";
        String newText = "{'db':{'port':3307,'user':'NULL','pwd':'p','urls':['z']},'note':null,'extra':'e','gone':'null'}";
        Map<String, Object> oldMap = map(oldText);
        Map<String, Object> newMap = map(newText);
        // The callback gets each path and its options, and returns other options just for
        // "db.urls", so only that list appends while tags keeps the default.
        MapMerger.MergeOptions options = config.copy()
                .setCustomization((path, o) -> "db.urls".equals(path) ? o.copyWith("append") : o);
        Map<String, Object> result = MapMerger.defaults.merging(oldMap, newMap, options);
        // The new value wins for port, while the JSON null for note keeps the old "n". The text
        // "NULL" and "null" both become real nulls, because config options force null. New keys
        // such as pwd are added after the existing ones.
        assertEquals(map("{'name':'a','db':{'host':'h','port':3307,'user':null,'urls':['x','y','z'],'pwd':'p'},"
                + "'note':'n','tags':['t'],'extra':'e','gone':null}"), result);
        assertEquals(Arrays.asList("name", "db", "note", "tags", "extra", "gone"), Arrays.asList(result.keySet().toArray()));
        // The inputs equal freshly parsed copies after the merge, which shows they were not
        // modified.
        assertEquals(map(oldText), oldMap);
        assertEquals(map(newText), newMap);
    }

    @Test
    void testMergeLists() {
        List<?> oldList = list("[{'$merge$':{'mode':'append','key':'id'}},{'id':1,'v':'a','n':1},{'id':2,'v':'b'}]");
        List<?> newList = list("[{'id':2,'v':'B','w':'NULL'},{'id':3,'v':'c'},{'id':2,'x':0}]");
        List<?> result = MapMerger.defaults.merging(oldList, newList, config);
        // With key id, the first new id 2 is merged into old id 2, id 3 is appended, and the later
        // new id 2 merges into the same item, adding x:0. "NULL" becomes null and the marker item
        // is gone from the result.
        assertEquals(list("[{'id':1,'v':'a','n':1},{'id':2,'v':'B','w':null,'x':0},{'id':3,'v':'c'}]"), result);
    }

    @Test
    void testListModes() {
        List<?> oldList = list("[{'id':1,'v':'a'},{'id':2,'v':'b'}]");
        List<?> newList = list("[{'id':2,'v':'B'},{'id':3,'v':'c'}]");
        String o1 = "{'id':1,'v':'a'}", o2 = "{'id':2,'v':'b'}", n2 = "{'id':2,'v':'B'}", n3 = "{'id':3,'v':'c'}";
        MapMerger merger = MapMerger.defaults;
        // AUTO without keys, OVERRIDE even with keys: the new items
        assertEquals(list("[" + n2 + "," + n3 + "]"), merger.merging(oldList, newList, null));
        assertEquals(list("[" + n2 + "," + n3 + "]"),
                merger.merging(oldList, newList, simple.copyWith("override").setListItemKeys("id")));
        assertEquals(list("[" + o1 + "," + o2 + "," + n2 + "," + n3 + "]"),
                merger.merging(oldList, newList, simple.copyWith("append")));
        assertEquals(list("[" + n2 + "," + n3 + "," + o1 + "," + o2 + "]"),
                merger.merging(oldList, newList, simple.copyWith("prepend")));
        // with keys: merged in place, the rest after or before
        assertEquals(list("[" + o1 + "," + n2 + "," + n3 + "]"),
                merger.merging(oldList, newList, simple.copyWith("append").setListItemKeys("id")));
        // In prepend mode with keys, the unmatched new item n3 goes first, and the matched n2
        // replaces o2 in its old position.
        assertEquals(list("[" + n3 + "," + o1 + "," + n2 + "]"),
                merger.merging(oldList, newList, simple.copyWith("prepend").setListItemKeys("id")));
        // AUTO with keys acts as APPEND
        assertEquals(list("[" + o1 + "," + n2 + "," + n3 + "]"), merger.merging(oldList, newList, simple.copyWith("id")));
        assertEquals(list("[{'id':1,'v':'a'},{'id':2,'v':'b'}]"), oldList);
    }

    @Test
    void testOrderBy() {
        // Ordering with "id asc, n desc": ids compare by numeric value, an item without id sorts
        // first, and the two id 9 items are ordered by n descending. The non-map item 's' stays at
        // its index.
        List<?> newList = list("[{'id':10,'n':'b'},'s',{'id':9,'n':'a'},{'n':'c'},{'id':9,'n':'z'}]");
        MapMerger.MergeOptions options = simple.copyWith("override");
        // numbers by value, nulls first, desc reversed, other items in their places
        assertEquals(list("[{'n':'c'},'s',{'id':9,'n':'z'},{'id':9,'n':'a'},{'id':10,'n':'b'}]"),
                MapMerger.defaults.merging(Collections.emptyList(), newList, options.copy().setListOrderBy("id asc, n desc")));
        // With only "id desc" the two id 9 items keep their input order and the item without id
        // goes last.
        assertEquals(list("[{'id':10,'n':'b'},'s',{'id':9,'n':'a'},{'id':9,'n':'z'},{'n':'c'}]"),
                MapMerger.defaults.merging(Collections.emptyList(), newList, options.copy().setListOrderBy("id desc")));
    }

    @Test
    void testMarkers() {
        MapMerger.MergeOptions append = config.copyWith("append");
        List<?> oldList = list("[{'$merge$':'append'},{'id':1,'v':'a'}]");
        List<?> newList = list("[{'$merge$':{'mode':'prepend','keys':'id'}},{'id':1,'v':'b'},{'id':2}]");
        // the new list's marker wins over the old one's and over the options passed in
        assertEquals(list("[{'id':2},{'id':1,'v':'b'}]"), MapMerger.defaults.merging(oldList, newList, append));
        // An override marker on the new list discards the old items even though the options passed
        // in say append.
        assertEquals(list("[{'id':2}]"), MapMerger.defaults.merging(oldList, list("[{'$merge$':'override'},{'id':2}]"), append));
        // the inputs keep their markers
        assertEquals(list("[{'$merge$':'append'},{'id':1,'v':'a'}]"), oldList);
        assertEquals(list("[{'$merge$':{'mode':'prepend','keys':'id'}},{'id':1,'v':'b'},{'id':2}]"), newList);
        // ignoreField and nullValue of a marker apply to the items merged
        List<?> marked = list("[{'$merge$':{'key':'id','ignoreField':'v','nullValue':'-'}},{'id':1,'v':'a','w':'x'}]");
        // The marker's ignoreField keeps the old v, and its nullValue '-' turns w into null.
        assertEquals(list("[{'id':1,'v':'a','w':null}]"),
                MapMerger.defaults.merging(marked, list("[{'id':1,'v':'b','w':'-'}]"), config));
    }

    @Test
    void testOneSideMarkers() {
        // dbs has a marker only on the old side and no new counterpart, yet its orderBy is still
        // applied. servers exists only on the new side and is sorted by host.
        String oldText = "{'name':'shop','dbs':[{'$merge$':{'orderBy':'id desc'}},{'id':1},{'id':2}],'users':[{'id':1}]}";
        String newText = "{'servers':[{'$merge$':{'orderBy':'host'}},{'host':'s2'},{'host':'s1'}],"
                + "'users':[{'$merge$':'id'},{'id':2,'roles':[{'$merge$':'append'},'dev']}]}";
        Map<String, Object> oldMap = map(oldText);
        Map<String, Object> newMap = map(newText);
        // The users marker 'id' merges by key, and the nested roles list with no old side still
        // loses its append marker.
        assertEquals(map("{'name':'shop','dbs':[{'id':2},{'id':1}],'users':[{'id':1},{'id':2,'roles':['dev']}],"
                + "'servers':[{'host':'s1'},{'host':'s2'}]}"), MapMerger.defaults.merging(oldMap, newMap, config));
        assertEquals(map(oldText), oldMap);
        assertEquals(map(newText), newMap);
    }

    @Test
    void testIgnoreAndForceNull() {
        Map<String, Object> oldMap = map("{'a':1,'pwd':'x','b':2}");
        Map<String, Object> newMap = map("{'a':'null','pwd':'y','b':null,'c':'NULL','token':'t'}");
        Map<String, Object> source = map("{'ignoreField':'pwd,token'}");
        // copyWith accepts a map of option fields, here an ignoreField list. setForceNullDefaults
        // enables the text-to-null values.
        MapMerger.MergeOptions options = simple.copyWith(source).setForceNullDefaults();
        Map<String, Object> result = MapMerger.defaults.merging(oldMap, newMap, options);
        // Ignored fields keep their old value (pwd) or are not added (token). JSON null for b
        // keeps the old 2, while "null" and "NULL" become null.
        assertEquals(map("{'a':null,'pwd':'x','b':2,'c':null}"), result);
        assertTrue(result.containsKey("a"));
        assertFalse(result.containsKey("token"));
        // without force-null values the text is a plain value
        assertEquals(map("{'a':'null','pwd':'y','b':2,'c':'NULL','token':'t'}"),
                MapMerger.defaults.merging(oldMap, newMap, null));
    }

}
