/*
 * Builds the registration request map with no "action" key; name, phone, password, ostype and
 * devicetoken are always sent.
 */
package edu.evbetra.parents.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterInput {
    public String name;
    public String relation;
    public int relationcode;
    public String phone;
    public long cid;
    public String password;
    public String code;
    public int ostype;
    public String devicetoken;

    public Map toMap() {
        HashMap map = new HashMap();
        map.put("name", name);
        // relation and code are sent only when non-empty as TextUtils.isEmpty judges them, and cid
        // only when nonzero, so default values leave those keys out.
        if (!TextUtils.isEmpty(relation)) {
            map.put("relation", relation);
        }
        map.put("phone", phone);
        if (cid != 0) {
            map.put("cid", String.valueOf(cid));
        }
        map.put("password", password);
        if (!TextUtils.isEmpty(code)) {
            map.put("code", code);
        }
        map.put("ostype", String.valueOf(ostype));
        map.put("devicetoken", devicetoken);
        return map;
    }

}
