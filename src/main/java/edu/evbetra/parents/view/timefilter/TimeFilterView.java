/*
 * Shows three stacked wheel lists for year, month and day, each a RecyclerView with fixed-height
 * rows and blank padding rows; the first visible row index gives the selected value. setTime
 * splits milliseconds through Calendar and scrolls each list by (target minus current) times
 * itemHeight. The scroll listener snaps a list to a row when it goes idle, rebuilds the day list
 * for the chosen month, clamps the day and reports getTime to the TimeChangeListener. Most steps
 * go through post so that they read positions after earlier scrolls have been queued.
 */
package edu.evbetra.parents.view.timefilter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import edu.evbetra.R;
import edu.evbetra.library.adapter.BaseRecyclerAdapter2;
import edu.evbetra.parents.model.IdAndName;
import edu.evbetra.parents.model.common.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeFilterView extends FrameLayout {


    private TimeChangeListener listener;

    /**
     * Selectable years run from minYear through maxYear - 1, which is the current year, because
     * the item loop excludes maxYear.
     */
    private int minYear = 2015;
    private int maxYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
    private int itemHeight;
    private RecyclerView yearView;
    private RecyclerView monthView;
    private RecyclerView dayView;

    public TimeFilterView(@NonNull Context context) {
        this(context, null, 0);
    }

    public TimeFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeFilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.layout_time_filter, this);
        // All scroll distances and snapping are computed as multiples of this single row height.
        itemHeight = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_50);

        yearView = this.findViewById(R.id.rv_year);
        monthView = this.findViewById(R.id.rv_month);
        dayView = this.findViewById(R.id.rv_day);
        setupRecycler(yearView);
        setupRecycler(monthView);
        setupRecycler(dayView);

        // Each list has one blank row before the values and two after. Index i of the first
        // visible row maps to year i + minYear, or month and day i + 1, so the value read is the
        // label on the row just under the first visible one.
        List<IdAndName> yearItems = new ArrayList<IdAndName>() {
            {
                add(new Item(String.valueOf(Integer.MIN_VALUE), ""));
                for (int i = minYear; i < maxYear; ++i) {
                    add(new Item(String.valueOf(i), String.valueOf(i)));
                }
                add(new Item(String.valueOf(Integer.MAX_VALUE), ""));
                add(new Item(String.valueOf(Integer.MAX_VALUE), ""));
            }
        };
        List<IdAndName> monthItems = new ArrayList<IdAndName>() {
            {
                add(new Item(String.valueOf(Integer.MIN_VALUE), ""));
                for (int i = 1; i < 13; ++i) {
                    add(new Item(String.valueOf(i), String.valueOf(i)));
                }
                add(new Item(String.valueOf(Integer.MAX_VALUE), ""));
                add(new Item(String.valueOf(Integer.MAX_VALUE), ""));
            }
        };
        // The day list starts sized for January of minYear (31 days) until updateDays resizes it.
        final int dayCount = daysInMonth(minYear, 1);
        List<IdAndName> dayItems = new ArrayList<IdAndName>() {
            {
                add(new Item(String.valueOf(Integer.MIN_VALUE), ""));
                for (int i = 1; i <= dayCount; ++i) {
                    add(new Item(String.valueOf(i), String.valueOf(i)));
                }
                add(new Item(String.valueOf(Integer.MAX_VALUE), ""));
                add(new Item(String.valueOf(Integer.MAX_VALUE), ""));
            }
        };

        ((BaseRecyclerAdapter2) (yearView.getAdapter())).setItems(yearItems);
        ((BaseRecyclerAdapter2) (monthView.getAdapter())).setItems(monthItems);
        ((BaseRecyclerAdapter2) (dayView.getAdapter())).setItems(dayItems);

        // The 100 ms delay gives the lists time to lay out before scrolling to the current date.
        postDelayed(() -> setTime(new Date().getTime()), 100);
    }

    private void setupRecycler(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new TimeItemAdapter(null));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (listener != null) {
                        listener.onTimeChanged(getTime(), true);
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // top is zero or negative for a partly hidden first row. If more than half the
                    // row is hidden (top + itemHeight ≤ itemHeight / 2), the list scrolls forward
                    // by what remains, otherwise back by top. Example with itemHeight 100: top -70
                    // gives 30 ≤ 50, so it scrolls 30; top -20 gives 80, so it scrolls -20.
                    post(() -> {
                        final LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                        int top = layoutManager.findViewByPosition(firstVisibleItemPosition).getTop();
                        rv.smoothScrollBy(0, top + itemHeight <= itemHeight / 2 ? top + itemHeight : top);
                        notifyTimeChanged(rv, firstVisibleItemPosition);
                    });
                }
            }

            // The three posts run in order: the day list is resized for the year and month, then
            // the day is clamped (31 becomes 30 in a 30-day month), then the listener is told.
            private void notifyTimeChanged(RecyclerView recyclerView, int firstVisibleItemPosition) {
                int year = getYear(), month = getMouth(), day = getDay();
                post(() -> updateDays(year, month));
                post(() -> setDay(day));
                post(() -> {
                    if (listener != null) {
                        listener.onTimeChanged(getTime(), false);
                    }
                });
            }
        });
    }

    /**
     * @return 获取dayView所在时间
     */
    private int getDay() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) (dayView.getLayoutManager());
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        return firstVisibleItem + 1;
    }

    /**
     * @return 获取monthView所在时间
     */
    private int getMouth() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) (monthView.getLayoutManager());
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        return firstVisibleItem + 1;
    }

    /**
     * @return 获取yearView所在时间
     */
    private int getYear() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) (yearView.getLayoutManager());
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        return firstVisibleItem + minYear;
    }

    /**
     * 设置dayView所在时间
     *
     * @param day
     */
    private void setDay(int day) {
        // The day is clamped to 1..days of the displayed month; with itemHeight 100, moving from
        // day 2 to day 5 scrolls 300 px.
        post(() -> {
            int maxDay = daysInMonth(getYear(), getMouth());
            int value = day;
            if (value < 1) {
                value = 1;
            }
            if (value > maxDay) {
                value = maxDay;
            }
            dayView.smoothScrollBy(0, (value - getDay()) * itemHeight);
        });
    }

    /**
     * 设置monthView所在时间
     *
     * @param mouth
     */
    private void setMouth(int mouth) {
        post(() -> {
            int value = mouth;
            if (value < 1) {
                value = 1;
            }
            if (value > 12) {
                value = 12;
            }
            monthView.smoothScrollBy(0, (value - getMouth()) * itemHeight);
        });
    }

    /**
     * 设置yearView所在时间
     *
     * @param year
     */
    private void setYear(int year) {
        post(() -> {
            int value = year;
            if (value < minYear) {
                value = minYear;
            }
            // The year is clamped to minYear..maxYear - 1, the range held in the list.
            if (value > maxYear - 1) {
                value = maxYear - 1;
            }
            yearView.smoothScrollBy(0, (value - getYear()) * itemHeight);
        });
    }

    /**
     * The list is rebuilt only when the month's day count differs from the item count minus two;
     * the rebuilt list has one blank row before the days and one after.
     */
    public void updateDays(int year, int month) {
        BaseRecyclerAdapter2 adapter = (BaseRecyclerAdapter2) (TimeFilterView.this.dayView.getAdapter());
        int size = adapter.getItemCount();
        final int d = daysInMonth(year, month);
        if (d != size - 2) {
            adapter.setItems(new ArrayList<IdAndName>() {
                {
                    add(new Item(String.valueOf(Integer.MIN_VALUE), ""));
                    for (int i = 1; i <= d; ++i) {
                        add(new Item(String.valueOf(i), String.valueOf(i)));
                    }
                    add(new Item(String.valueOf(Integer.MAX_VALUE), ""));
                }
            });
        }
    }

    /**
     * February follows the Gregorian leap rule: divisible by 4 and not by 100, or divisible by
     * 400, gives 29. A month outside 1..12 returns 0.
     */
    public int daysInMonth(int year, int month) {
        int days = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 2:
                if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                    days = 29;//这里通过该条件判断是否是润年
                } else {
                    days = 28;
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
        }
        return days;
    }

    /**
     * The date is built from the three wheel positions, and DateTime.getTime converts it to
     * milliseconds.
     */
    public long getTime() {
        DateTime time = new DateTime();
        time.year = getYear();
        time.month = getMouth();
        time.day = getDay();
        return time.getTime();
    }

    public void setConsumer(TimeChangeListener listener) {
        this.listener = listener;
    }


    public interface TimeChangeListener {
        void onTimeChanged(long t, boolean isDraging);
    }

    /**
     * This uses the device's default Calendar; Calendar.MONTH is zero-based, hence the +1. The
     * year and month scrolls are queued first, so the day list resize and the day clamp read the
     * new month when they run.
     */
    public void setTime(long startTime) {
        final Date date = new Date(startTime);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        final int y = calendar.get(Calendar.YEAR);
        final int m = calendar.get(Calendar.MONTH) + 1;
        final int d = calendar.get(Calendar.DAY_OF_MONTH);
        setYear(y);
        setMouth(m);
        post(() -> updateDays(y, m));
        post(() -> setDay(d));
    }

    /**
     * Gives the wheel lists a way to fill IdAndName fields; padding rows use MIN_VALUE or
     * MAX_VALUE ids with empty names.
     */
    private static class Item extends IdAndName {

        private Item(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
