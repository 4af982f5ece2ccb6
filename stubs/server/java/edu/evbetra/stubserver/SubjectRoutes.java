// Part of the stand-in for the app's backend servers, which can't be had (stubs/server, named in the README).
package edu.evbetra.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static edu.evbetra.stubserver.Json.list;
import static edu.evbetra.stubserver.Json.obj;
import static edu.evbetra.stubserver.Json.ok;

/**
 * Part of the stand-in for the app's backend servers (see stubs/server).
 * Contract section 4: the subject tree the subject module (SubjectApi) reads.
 */
public final class SubjectRoutes {
    private static final String[] COLUMNS = {"id", "name", "is_on", "subject_type", "parent_id",
            "yj_member", "icon", "icon_unset", "yj_zt"};

    private SubjectRoutes() {
    }

    public static void register(Router r, State s) {
        r.get("parents/yj_subjects/", "", req -> subjects(s, "1".equals(req.param("all_subject_fields"))));
    }

    /** One positional row per subject; all_subject_fields=1 adds the membership/icon columns. */
    private static Object subjects(State s, boolean allFields) {
        int columns = allFields ? COLUMNS.length : 5;
        Map<String, Object> table = obj();
        for (int i = 0; i < columns; i++) table.put(COLUMNS[i], String.valueOf(i));
        List<Object> rows = new ArrayList<>();
        for (Model.Subject x : s.subjects) {
            List<Object> row = list(x.id, x.name, x.is_on, x.subject_type, x.parent_id,
                    x.yj_member, x.icon, x.icon_unset, x.yj_zt);
            rows.add(new ArrayList<>(row.subList(0, columns)));
        }
        return ok("rettable", table, "retlist", rows);
    }
}
