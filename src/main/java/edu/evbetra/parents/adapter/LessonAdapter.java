/*
 * Lists lessons in a RecyclerView, each row showing name, watch count and creation time
 * reformatted for display. The adapter itself is the click listener of every row:
 * createLessonViewHolder registers it, bindLesson puts the lesson in the row's tag, and onClick
 * reads the tag back for the optional LessonClickListener. updateLessons replaces the contents of
 * the list given to the constructor in place, so that list must be mutable.
 */
package edu.evbetra.parents.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.parents.model.ParentShareLessonInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LessonAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    /**
     * Shared with the caller and changed in place by updateLessons. A null list makes getItemCount
     * return 0.
     */
    private List<ParentShareLessonInfo.Lesson> lessons;
    private LessonClickListener clickListener = null;

    public interface LessonClickListener {
        public void onLessonClick(View view, ParentShareLessonInfo.Lesson selectedLesson);
    }

    public LessonAdapter(Context context, List<ParentShareLessonInfo.Lesson> lessons) {
        this.lessons = lessons;
        this.context = context;
    }


    public class LessonViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView countView;
        private TextView timeView;


        public LessonViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.video_name);
            countView = (TextView) itemView.findViewById(R.id.watch_count);
            timeView = (TextView) itemView.findViewById(R.id.video_time);

        }

    }


    public LessonViewHolder createLessonViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_for_lesson_list, parent, false);
        // The tag, not the holder's position, decides which lesson a click reports, so a recycled
        // view reports the lesson it currently shows.
        view.setOnClickListener(this);
        return new LessonViewHolder(view);
    }

    public void setClickListener(LessonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bindLesson(final LessonViewHolder holder, final int position) {
        ParentShareLessonInfo.Lesson lesson = lessons.get(position);
        if (null != lesson) {
            // Set only for non-null lessons. A row bound to null keeps the tag from its earlier
            // binding.
            holder.itemView.setTag(lessons.get(position));
            holder.nameView.setText(lesson.name);

            holder.countView.setText(context.getResources().getString(R.string.parent_lesson_watch_count, lesson.watchcount));
            // Both input patterns have a literal T between date and time. The one with .SSS is
            // picked when the text has a dot, i.e. fractional seconds. Parse and format share the
            // default time zone, so a value ending T08:30:15.250 is shown with time 08:30:15,
            // dropping the milliseconds.
            SimpleDateFormat requestFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            SimpleDateFormat requestFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


            // Stays null if parsing fails. The exception is only printed, and the row still gets
            // bound.
            String createTime = null;
            if (lesson.create_time.contains(".")) {
                try {
                    Date date = requestFormat.parse(lesson.create_time);
                    createTime = displayFormat.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Date date = requestFormat2.parse(lesson.create_time);
                    createTime = displayFormat.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
            holder.timeView.setText(createTime);
        }
    }


    public void updateLessons(List<ParentShareLessonInfo.Lesson> lessons) {
        // A null list is ignored and nothing is refreshed. Otherwise the contents are replaced and
        // every row is rebound.
        if (null != lessons) {
            this.lessons.clear();
            this.lessons.addAll(lessons);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return lessons == null ? 0 : lessons.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLesson((LessonViewHolder) holder, position);
    }

    @Override
    public void onClick(View v) {
        if (null != this.clickListener) {
            // v is the row view registered in createLessonViewHolder, so its tag holds the lesson
            // last bound to it.
            ParentShareLessonInfo.Lesson selectedLesson = (ParentShareLessonInfo.Lesson) v.getTag();
            clickListener.onLessonClick(v, selectedLesson);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLessonViewHolder(parent, viewType);
    }
}
