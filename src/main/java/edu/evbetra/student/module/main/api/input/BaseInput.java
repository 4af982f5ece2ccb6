/*
 * Builds string-to-string request parameter maps by reflection over a subclass's fields, where the
 * Name annotation can rename or drop a field. It can also build a map from parallel key and value
 * arrays. join renders lists as bracketed, comma-separated text. Null values and values whose text
 * is empty are left out of every map built here.
 */
package edu.evbetra.student.module.main.api.input;

import android.text.TextUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseInput implements Serializable {

    public Map<String, String> toMap() {
        return toMap(this);
    }

    /**
     * A null input gives an empty map. Fields are read starting from the runtime class and moving
     * up, stopping before BaseInput itself, so a superclass field with the same key overwrites the
     * subclass value.
     */
    public static Map<String, String> toMap(BaseInput base) {
        HashMap<String, String> map = new HashMap<String, String>();
        Class cls = null;

        if (base == null) {
            return map;
        }

        // 遍历自身及父类中的字段
        cls = base.getClass();
        while (cls != null && !BaseInput.class.equals(cls)) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }

                try {

                    // Needed so that private fields declared in subclasses can be read.
                    field.setAccessible(true);

                    String fieldName = field.getName();

                    // 先获取注解，用注解中的值做key
                    Name ann = field.getAnnotation(Name.class);

                    if (ann != null) {
                        if (!ann.included()) {
                            continue;
                        }

                        if (!"".equals(ann.value())) {
                            fieldName = ann.value();
                        }
                    }

                    Object valObj = field.get(base);

                    // Values are stored through toString; a null or empty-text value leaves the
                    // key out, e.g. a null Integer field produces no entry.
                    if (valObj != null && !"".equals(valObj.toString())) {
                        map.put(fieldName, valObj.toString());
                    }

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            cls = cls.getSuperclass();

        }

        return map;
    }

    /**
     * Pairs keys[i] with values[i]; e.g. keys {a,b} with values {1,""} yield {a=1}, because null
     * and empty values are skipped.
     */
    public Map toMap(String[] keys, Object[] values) {

        if (keys == null || values == null) {
            throw new NullPointerException("keys and values cannot be null");
        }

        if (keys.length != values.length) {
            throw new RuntimeException("keys and values length do not equal");
        }

        Map map = new HashMap();

        for (int i = 0, len = keys.length; i < len; i++) {
            Object v = values[i];
            if (v == null || TextUtils.isEmpty(v.toString())) {
                continue;
            }
            map.put(keys[i], values[i].toString());
        }

        return map;
    }
    
    /**
     * 将列表转换成 字符串
     * 
     * @param needsQuote
     *            为true的时候，值会被加上引号
     */
    protected String join(List list, boolean needsQuote) {
        if (list == null || list.size() == 0) {
            return "";
        }

        // minLen is the shortest result that is kept: 3 for [x] without quotes, or 5 for ["x"]
        // with quotes.
        int minLen = needsQuote ? 2 : 0;

        minLen = minLen + 3;

        StringBuilder sb = new StringBuilder();

        sb.append("[");
        for (int i = 0, len = list.size(); i < len; i++) {

            String item = list.get(i).toString();

            if ("".equals(item)) {
                continue;
            }

            if (needsQuote) {
                sb.append("\"").append(item).append("\"").append(",");
            } else {
                sb.append(item).append(",");
            }
        }

        // Drops the trailing comma; when every item was empty it drops the opening bracket
        // instead, leaving a lone closing bracket that the length check below turns into an empty
        // string.
        sb.delete(sb.length() - 1, sb.length());

        sb.append("]");

        if (sb.length() < minLen) {
            sb = new StringBuilder("");
        }

        return sb.toString();
    }
}
