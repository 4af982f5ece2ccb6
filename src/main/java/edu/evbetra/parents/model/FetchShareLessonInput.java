/*
 * Builds the shared lesson search parameter map from optional filters. Each String filter is added
 * only when non-empty and each numeric one only when non-zero, so a fresh instance yields just the
 * action key. The class implements Serializable, and all its fields are Strings or primitives, so
 * instances can go through Java serialization.
 */
package edu.evbetra.parents.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索讲堂
 */
public class FetchShareLessonInput implements Serializable {
    /**
     * Textbook version, volume and unit ids are held as strings; each is left out of the map when
     * null or empty.
     */
    public String textbookverid;
    public String textbookvolid;
    public String textbookunitid;
    public String gradeid;
    public String grade_id;
    public String ver_id;
    public String vol_id;
    public String unit_id;
    /**
     * Subject id; 0 means no subject filter, and the key is then omitted.
     */
    public long subjectid;
    /**
     * Like search_key and order_type, this is sent only when non-empty, so null and "" behave the
     * same.
     */
    public String search_type;//搜索类别,可选值（.title.teacher.tag.）
    public String order_type;//排序类型，finished或者subscribed，分别为完成数和订阅数，最有演示的时候可以默认为finished
    /**
     * teacher_uid and teacherid are sent as separate keys, each only when non-zero.
     */
    public int teacher_uid;//老师id，默认为0
    public int teacherid;//老师uid，默认为0
    public int schoolid;//学校id，默认为0
    public String search_key;//搜索key，默认为空
    public int count;//每页数量
    public int page;//页数

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "search_shared_lesson");
        if (!TextUtils.isEmpty(textbookverid)) {
            map.put("textbookverid", textbookverid);
        }
        if (!TextUtils.isEmpty(textbookvolid)) {
            map.put("textbookvolid", textbookvolid);
        }
        if (!TextUtils.isEmpty(textbookunitid)) {
            map.put("textbookunitid", textbookunitid);
        }
        if (!TextUtils.isEmpty(gradeid)) {
            map.put("gradeid", gradeid);
        }
        if (0 != subjectid) {
            map.put("subjectid", String.valueOf(subjectid));
        }
        if (!TextUtils.isEmpty(search_type)) {
            map.put("search_type", search_type);
        }
        if (teacher_uid != 0) {
            map.put("teacher_uid", String.valueOf(teacher_uid));
        }
        if (teacherid != 0) {
            map.put("teacherid", String.valueOf(teacherid));
        }
        if (schoolid != 0) {
            map.put("schoolid", String.valueOf(schoolid));
        }
        if (!TextUtils.isEmpty(search_key)) {
            map.put("search_key", search_key);
        }
        // A zero count or page is left out, so any other value, negative included, is sent as its
        // decimal string.
        if (count != 0) {
            map.put("count", String.valueOf(count));
        }
        if (page != 0) {
            map.put("page", String.valueOf(page));
        }
        // order_type is put in last, but its position has no effect because HashMap keeps no
        // insertion order.
        if (!TextUtils.isEmpty(order_type)) {
            map.put("order_type", order_type);
        }
        return map;
    }
}
