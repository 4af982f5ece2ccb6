package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class FetchWeakPointInput {
    public long suid;//孩子id
    public long subject_id;//科目id
    public int grade_id;//年级id
    public int page;//页码，默认第1页
    public int count;//每页数量
    public long time_before;//开始时间
    public long time_after;//结束时间
    //用java当前的时间戳适配后台时间戳（毫秒值变成秒晚变成北京时间）
    private final static int DAY_SECONDS = 60 * 60 * 24;
    private final static int ADJUST_SECONDS = -60 * 60 * 8;//时差8小时

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "stats_get_weak_history");
        map.put("suid", String.valueOf(suid));
        map.put("subject_id", String.valueOf(subject_id));

        if (grade_id != 0) {
            map.put("grade_id", String.valueOf(grade_id));
        }
        if (page != 0) {
            map.put("page", String.valueOf(page));
        }
        if (count != 0) {
            map.put("count", String.valueOf(count));
        }
        if (time_before != 0) {
            // For time_before = 172805000 ms, the value sent is 144000.
            map.put("time_before", String.valueOf(getStartTime(time_before)));
        }
        if (time_after != 0) {
            // For time_after = 172805000 ms, the value sent is 230399.
            map.put("time_after", String.valueOf(getEndTime(time_after)));
        }
        return map;
    }

    /**
     * Floors to the start of the UTC+8 day in seconds, given as UTC seconds. For 172805000 ms:
     * 172805 s, shifted to UTC+8 201605, day 2, so 172800 - 28800 = 144000. A result that is not
     * positive becomes 0.
     */
    static public Long getStartTime(Long millisecond) {
        Long r = millisecond == null ? null : (millisecond / 1000 - ADJUST_SECONDS) / DAY_SECONDS * DAY_SECONDS + ADJUST_SECONDS;
        return r > 0 ? r : 0;
    }

    /**
     * Gives the last second before the next adjusted day start. For 172805000 ms: (2 + 1) * 86400
     * - 28800 - 1 = 230399. A result that is not positive becomes 0.
     */
    static public Long getEndTime(Long millisecond) {
        Long r = millisecond == null ? null : (((millisecond / 1000 - ADJUST_SECONDS) / DAY_SECONDS) + 1) * DAY_SECONDS + ADJUST_SECONDS - 1;
        return r > 0 ? r : 0;
    }

}
