/*
 * Holds the chosen filter type and a start and end bound in epoch milliseconds. For types 1 to 3,
 * setType rewrites both bounds from the current clock; type 4 keeps them for manual editing, and
 * any other type throws IllegalArgumentException. A new instance starts as type 1, with start 0
 * and end at its creation time.
 */
package edu.evbetra.parents.view.timefilter;

import android.content.Context;

import edu.evbetra.R;

public class TimeFilterState {
    private int type = 1;
    private long startTime = 0;
    private long endTime = System.currentTimeMillis();

    public int getType() {
        return type;
    }

    /**
     * Type 4 and any unknown type both fall back to the time_picker label.
     */
    public String getTypeLabel(Context context) {
        switch (type) {
            case 1:
                return context.getString(R.string.recommend);
            case 2:
                return context.getString(R.string.latest_week);
            case 3:
                return context.getString(R.string.latest_month);
            case 4:
                return context.getString(R.string.time_picker);
            default:
                return context.getString(R.string.time_picker);
        }
    }

    /**
     * The bounds are recalculated from a single clock read; for example, type 2 sets endTime to
     * now and startTime to now minus 604800000 ms.
     */
    public void setType(int type) {
        long now = System.currentTimeMillis();
        this.type = type;
        switch (type) {
            case 1:
                startTime = 0;
                endTime = now;
                break;
            case 2:
                endTime = now;
                startTime = now - 604800000L;// 1000L * 60 * 60 * 24 * 7;
                break;
            case 3:
                endTime = now;
                startTime = now - 2592000000L;// 1000L * 60 * 60 * 24 * 30;
                break;
            case 4:
                break;
            default:
                throw new IllegalArgumentException("not support type");
        }
    }

    public void setStartTime(long startTime) {
        // Only while the type is 4, a fixed 28800000 ms is added to the incoming value, so a wheel
        // value T is stored as T + 28800000. setType(4) must therefore come before this call for
        // the offset to apply.
        this.startTime = type == 4 ? startTime + 28800000L : startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = type == 4 ? endTime + 28800000L : endTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
