/*
 * Holds a subject-list response with a message, a return code and subjects keyed by string, and
 * can prune subjects whose is_on flag is false.
 */
package edu.evbetra.parents.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SubjectInfo implements Serializable {
    public String msg;
    public int retcode;
    /**
     * May be null, in which case removeUnusedSubject does nothing.
     */
    public Map<String, Item> subjects;

    public void removeUnusedSubject() {
        if (subjects != null) {
            Set<String> keySet = subjects.keySet();
            // Keys are collected first so the map is not modified while iterating its key set
            List<String> removedKeys = new ArrayList<String>();
            for (String key: keySet) {
                // An entry is dropped when its is_on is false; for example, keys a (on) and b
                // (off) leave only a.
                if (!subjects.get(key).is_on) {
                    removedKeys.add(key);
                }
            }
            for (String key: removedKeys) {
                subjects.remove(key);
            }
        }
    }

    public static class Item implements Serializable {
        public String name;
        public int id;
        public boolean is_on;
        public int subject_type;
        public String avatar;
    }
}
