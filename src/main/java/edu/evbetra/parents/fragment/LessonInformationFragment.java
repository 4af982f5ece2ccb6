/*
 * Shows the details of one homework task passed in through the fragment arguments: textbook
 * edition, grade and volume, a chapter line built from the first chapter tag, lesson name,
 * formatted publish time, teacher and school, plus a four-column grid of the task's videos.
 * initArgs must run before initViews, because initViews hands the homework read there to
 * bindHomework. bindVideos turns the task's video list into VideoInfo items. Tapping one marks it
 * selected through VideoAdapter.selectItem and opens ParentPlayVideoActivity with the video URL
 * and the subject id. selectedIndex keeps the last tapped position on the fragment, so a later
 * bindVideos call re-applies the highlight.
 */
package edu.evbetra.parents.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.library.view.InnerGridView;
import edu.evbetra.parents.activity.ParentPlayVideoActivity;
import edu.evbetra.parents.model.common.Homework;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LessonInformationFragment extends BaseFragment2 {
    /**
     * Read from the "FORWARD_DATA" argument; when it or its task_info is null, bindHomework
     * returns early and every view keeps its layout default.
     */
    private Homework homework;
    private TextView schoolName;
    private TextView materialsName;
    private TextView registrationName;
    private TextView chapterName;
    private TextView lessonName;
    private TextView publishTime;
    private TextView teacherName;
    private InnerGridView videoGrid;
    private VideoAdapter videoAdapter;
    private List<VideoInfo> videoInfos;
    /**
     * Position of the last tapped video, -1 until the first tap; it lives on the fragment rather
     * than in the adapter, so it outlasts each new VideoAdapter that bindVideos builds.
     */
    private int selectedIndex = -1;
    /**
     * Passed unchanged to the playback activity as "subject_id"; Bundle.getLong yields 0 when the
     * argument is absent.
     */
    private long subjectId;

    /**
     * Reprints a server timestamp as "yyyy-MM-dd HH:mm", choosing the parser by whether the text
     * contains a dot, which marks the millisecond form. Null or empty input returns null, and a
     * parse failure returns an empty string. For example, a value with date, 'T', time and ".SSS"
     * milliseconds goes through sdf1, while the same value without milliseconds goes through sdf2,
     * and both come out without seconds.
     */
    private String formatTime(String deliverTime) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = null;
        if (!TextUtils.isEmpty(deliverTime)) {
            Date date;
            if (deliverTime.contains(".")) {
                // Set before parsing so that a ParseException leaves an empty string rather than
                // null.
                time = "";
                try {
                    date = sdf1.parse(deliverTime);
                    time = sdf3.format(date);

                } catch (ParseException e) {

                }
            } else {
                time = "";
                try {
                    date = sdf2.parse(deliverTime);
                    time = sdf3.format(date);

                } catch (ParseException e) {

                }
            }
        }


        return time;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lesson_information;
    }

    @Override
    protected void initArgs(Bundle bundle) {
        homework = (Homework) bundle.getSerializable("FORWARD_DATA");
        subjectId = bundle.getLong("subject_id");

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void initViews() {
        lessonName = (TextView) rootView.findViewById(R.id.lesson_name);
        publishTime = (TextView) rootView.findViewById(R.id.publish_time);
        teacherName = (TextView) rootView.findViewById(R.id.teacher_name);
        schoolName = (TextView) rootView.findViewById(R.id.school_name);
        materialsName = (TextView) rootView.findViewById(R.id.materials_name);
        registrationName = (TextView) rootView.findViewById(R.id.registration_name);
        chapterName = (TextView) rootView.findViewById(R.id.chapter_name);
        videoGrid = (InnerGridView) rootView.findViewById(R.id.video_list);
        videoGrid.setNumColumns(4);
        // The views are looked up first because bindHomework writes into them directly.
        bindHomework(homework);
    }

    @Override
    protected void loadData() {

    }

    /**
     * Uses only the first ChapterInfo and its first tag. When the chapter list is empty, the
     * edition and grade fields stay unset, and when there is no tag the chapter line stays unset.
     */
    private void bindHomework(Homework homework) {
        if (homework == null || homework.task_info == null) return;
        Homework.TaskInfo taskInfo = homework.task_info;
        List<Homework.ChapterInfo> sgttaglist_name = taskInfo.sgttaglist_name;
        List<String> sgttgNames = new ArrayList<>();
        if (sgttaglist_name != null && sgttaglist_name.size() > 0) {
            Homework.ChapterInfo chapterInfo = sgttaglist_name.get(0);
            sgttgNames = chapterInfo.sgttag_string;
            materialsName.setText(chapterInfo.ver_name);
            // Grade and volume names are joined with no separator.
            registrationName.setText(chapterInfo.grade_name + chapterInfo.vol_name);
        }
        if (sgttgNames != null && sgttgNames.size() > 0) {
            String tag = sgttgNames.get(0);
            if (!TextUtils.isEmpty(tag)) {
                // The tag is a ">>"-separated path: the middle part goes in brackets, the last part follows it
                int startIndex = tag.indexOf(">>");
                int endIndex = tag.lastIndexOf(">>");

                StringBuilder firstPart = new StringBuilder();
                String secondPart = "";
                // Example: "A>>B>>C" gives startIndex 1 and endIndex 4, so the bracketed part is
                // "[B]" and the trailing part is "C". "A>>B" has one separator, so both indices
                // are 1 and the result is "[B]" with an empty trailing part.
                if (endIndex > startIndex) {
                    firstPart.append("[").append(tag.substring(startIndex + 2, endIndex)).append("]");
                } else {
                    firstPart.append("[").append(tag.substring(startIndex + 2, tag.length())).append("]");
                }
                if (endIndex > startIndex) {
                    secondPart = tag.substring(endIndex + 2, tag.length());
                }
                // The two parts fill the two placeholders of the parent_chapter_detail_info string
                // resource.
                chapterName.setText(getString(R.string.parent_chapter_detail_info, firstPart.toString(), secondPart));
            }
        }
        lessonName.setText(taskInfo.relatedresourcename);
        publishTime.setText(formatTime(taskInfo.delivertime));
        teacherName.setText(taskInfo.authorname);
        schoolName.setText(taskInfo.school_name);
        bindVideos(taskInfo.videoobjlist);
    }

    /**
     * Rebuilds the whole item list and a new adapter on each call, with every item starting
     * unselected; a null list leaves the grid without an adapter.
     */
    private void bindVideos(List<Homework.VideoList> videoobjlist) {
        if (videoobjlist != null && videoobjlist.size() >= 0) {
            videoInfos = new ArrayList<>();

            for (int i = 0; i < videoobjlist.size(); i++) {
                VideoInfo info = new VideoInfo();
                info.title = videoobjlist.get(i).title;
                info.url = videoobjlist.get(i).url;
                info.selected = false;
                videoInfos.add(info);
            }
            videoAdapter = new VideoAdapter(videoInfos);
            videoGrid.setAdapter(videoAdapter);
            // Restores the highlight of an earlier tap onto the freshly built items.
            if (selectedIndex != -1) {
                videoAdapter.selectItem(selectedIndex);
            }
            videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is stored before highlighting so that a rebuilt grid can
                    // restore the selection.
                    selectedIndex = position;
                    videoAdapter.selectItem(selectedIndex);
                    // Read back from the adapter, which returns a blank VideoInfo rather than null
                    // for positions outside the list.
                    VideoInfo info = (VideoInfo) parent.getAdapter().getItem(position);
                    if (info != null) {
                        Intent intent = new Intent(getActivity(), ParentPlayVideoActivity.class);
                        intent.putExtra("video_url", info.url);
                        intent.putExtra("subject_id", subjectId);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Backs the video grid: each cell shows its 1-based position and an icon that switches to the
     * checked drawable for the selected video.
     */
    private class VideoAdapter extends BaseAdapter {
        private List<VideoInfo> videos;

        public VideoAdapter(List<VideoInfo> videos) {

            // A null list becomes an empty one, so selectItem and getView can iterate without null
            // checks.
            if (videos == null) {
                this.videos = new ArrayList<>();
            } else {
                this.videos = videos;
            }
        }

        /**
         * Clears every flag except the one at index, so at most one video is highlighted, and an
         * index outside the list clears them all; the grid is then redrawn.
         */
        public void selectItem(int index) {
            for (int i = 0; i < videos.size(); i++) {
                if (i == index) {
                    videos.get(i).selected = true;
                } else {
                    videos.get(i).selected = false;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return videos == null ? 0 : videos.size();
        }

        @Override
        public Object getItem(int position) {
            if (videos == null || position >= videos.size() || position < 0) {
                return new VideoInfo();
            } else {
                return videos.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoItemHolder holder;
            // Recycled cells carry their holder in the view tag, so findViewById runs only when a
            // cell is first inflated.
            if (convertView == null) {
                holder = new VideoItemHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_for_lesson_video_list, null);
                holder.position = (TextView) convertView.findViewById(R.id.position);
                holder.image = (ImageView) convertView.findViewById(R.id.video_img);
                convertView.setTag(holder);
            } else {
                holder = (VideoItemHolder) convertView.getTag();
            }
            VideoInfo videoInfo = videos.get(position);
            if (videoInfo != null) {
                holder.position.setText(String.valueOf(position + 1));
                if (videoInfo.selected) {
                    holder.image.setImageDrawable(getResources().getDrawable(R.drawable.icon_video_bg_checked));
                } else {
                    holder.image.setImageDrawable(getResources().getDrawable(R.drawable.icon_study_lesson_video));
                }
            }
            return convertView;
        }

        private class VideoItemHolder {
            public TextView position;
            public ImageView image;
        }
    }
}
