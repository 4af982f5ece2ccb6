package edu.evbetra.parents.model;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Question types for all subjects. Two lookup maps are built lazily, both keyed by the type id as
 * a string.
 */
public class QuestionType {

    public String msg;
    public List<Item> data;
    public int retcode;

    private Map<String, Item> __name_map;
    private Map<Long, Map<String, Item>> __subject_map;

    /**
     * Builds the id-to-item map once. A null data list leaves it empty, and a later item replaces
     * an earlier one with the same id.
     */
    private void parseNameMap() {
        if (__name_map == null) {
            __name_map = new TreeMap<>();
            if (data != null) {
                for (Item item : data) {
                    __name_map.put("" + item.id, item);
                }
            }
        }
    }

    /**
     * Groups items by subjectid, then by id string. The map is built on first use and is not
     * rebuilt if data changes later. A null data list leaves it empty.
     */
    private void prepareSubjectMap() {
        if (__subject_map == null) {
            __subject_map = new HashMap<>();
            if (data != null) {
                for (Item item : data) {
                    if (__subject_map.get(item.subjectid) == null) {
                        __subject_map.put(item.subjectid, new HashMap<String, Item>());
                    }
                    __subject_map.get(item.subjectid).put("" + item.id, item);
                }
            }
        }
    }

    /**
     * "choice" sorts first and is checked before any map lookup. An id not found for the subject,
     * or a subject with no types, sorts after the known ones.
     */
    public int compare(long subjectid, String id1, String id2) {
        if (id1.equals("choice")) return -1;

        if (id2.equals("choice")) return 1;

        prepareSubjectMap();

        Map<String, Item> tmp = __subject_map.get(subjectid);
        Item item1 = tmp == null ? null : tmp.get(id1);
        if (item1 == null) return 1;

        Item item2 = tmp.get(id2);
        if (item2 == null) return -1;

        return item1.compareTo(item2);
    }

    /**
     * Wraps compare as a Comparator bound to one subject, for sorting type id strings.
     */
    public Comparator<String> getComparator(final long subjectId) {
        return new Comparator<String>() {
            @Override
            public int compare(String id1, String id2) {
                return QuestionType.this.compare(subjectId, id1, id2);
            }
        };
    }

    /**
     * Returns a read-only snapshot of one subject's items in HashMap order. An unknown subject
     * gives an empty list.
     */
    public List<Item> getItems(long subjectid) {
        prepareSubjectMap();
        ArrayList<Item> ret = new ArrayList<>();
        if (__subject_map.get(subjectid) != null) {
            ret.addAll(__subject_map.get(subjectid).values());
        }

        return Collections.unmodifiableList(ret);
    }

    /**
     * Looks up the display name by id string. An unknown id is returned as its own name.
     */
    public String getName(String qtype) {
        parseNameMap();
        Item item = __name_map.get("" + qtype);
        if (item != null) {
            return item.name;
        } else {
            return qtype;
        }
    }

    public static class Item implements Comparable<Item> {

        public int template;
        public int order;
        public long subjectid;
        public String name;
        public int id;
        public boolean selected;

        @Override
        public String toString() {
            return name;
        }

        @Override
        public int compareTo(@NonNull Item item) {
            // Orders by the order field, ascending. For example, orders 2 and 5 give -3, so the
            // first item sorts earlier. Equal orders fall back to the id, so two types never rank
            // equal and an item equals only itself.
            int delta = this.order - item.order;
            if (delta == 0) {
                return Integer.compare(this.id, item.id);
            } else {
                return delta;
            }
        }
    }
}
