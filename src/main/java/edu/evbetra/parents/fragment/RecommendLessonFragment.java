/*
 * Shows a ranked list of teachers fetched once from the web service: the first three fill a
 * three-column grid inside the list header, and the rest fill the list below it. initViews starts
 * the request and then builds the header, the grid and both adapters, which all start empty. The
 * result arrives on the main thread through onNext and is appended to the two adapters. Tapping a
 * teacher in either place opens OneTopTeacherActivity with that teacher's fields plus the child id
 * and name taken from the fragment arguments.
 */
package edu.evbetra.parents.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.trello.rxlifecycle.android.FragmentEvent;

import edu.evbetra.R;
import edu.evbetra.library.view.InnerGridView;
import edu.evbetra.parents.activity.OneTopTeacherActivity;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchTopLessonInput;
import edu.evbetra.parents.model.YjLessonTopThreeInfo;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecommendLessonFragment extends BaseFragment2 implements AdapterView.OnItemClickListener{

    ListView       lessonList;
    /**
     * Read from the arguments in initArgs and forwarded, together with childName, to every teacher
     * screen opened from this fragment.
     */
    private int    childCid;
    private String childName;
    /**
     * Holds the top-three grid and the other_teacher view, which is hidden when three or fewer
     * teachers come back.
     */
    private View                  headerView;
    private InnerGridView         topThreeGrid;
    private TopTeacherAdapter     topAdapter;
    private TeacherListAdapter    teacherAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.recommend_lesson_fragment;
    }

    @Override
    protected void initArgs(Bundle bundle) {
        // Bundle.getInt yields 0 and getString yields null when a key is absent, so missing
        // arguments pass those values on to the opened activity.
        childCid = bundle.getInt("child_cid");
        childName = bundle.getString("child_name");
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void initViews() {
        // The request starts before the adapters and header exist. Results are delivered through
        // observeOn(mainThread), which posts them to the main thread, so onNext runs only after
        // the rest of this method has assigned topAdapter, teacherAdapter and headerView.
        loadTopTeachers();
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.recommend_lesson_fragment_header, null);
        topThreeGrid = (InnerGridView) headerView.findViewById(R.id.top_three);
        // Three columns place the top three teachers side by side in a single row.
        topThreeGrid.setNumColumns(3);
        topAdapter = new TopTeacherAdapter(getActivity(),new ArrayList<YjLessonTopThreeInfo.Teachers>());
        topThreeGrid.setAdapter(topAdapter);
        topThreeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                YjLessonTopThreeInfo.Teachers teachers = (YjLessonTopThreeInfo.Teachers)parent.getAdapter().getItem(position);
                if (teachers != null) {
                    Intent intent = new Intent(RecommendLessonFragment.this.getActivity(), OneTopTeacherActivity.class);
                    intent.putExtra("teacher_uid", teachers.user_id);
                    intent.putExtra("teacher_name", teachers.realname);
                    intent.putExtra("subject_name", teachers.subject_name);
                    intent.putExtra("avatar_url", teachers.avatar_url);
                    // Only grid taps send position. Here it is the rank index 0, 1 or 2, matching
                    // the icon chosen by getTopIconRes.
                    intent.putExtra("position",position);
                    intent.putExtra("school_name",teachers.schoolname);
                    intent.putExtra("child_cid",childCid);
                    intent.putExtra("child_name",childName);
                    RecommendLessonFragment.this.startActivity(intent);
                }
            }
        });
        lessonList = (ListView) rootView.findViewById(R.id.lesson_list);
        teacherAdapter = new TeacherListAdapter(getActivity(),new ArrayList<YjLessonTopThreeInfo.Teachers>());
        // Once a header is added, ListView wraps the adapter. Click positions then count the
        // header as 0, and getItem on the wrapper returns null for it.
        lessonList.addHeaderView(headerView);
        lessonList.setAdapter(teacherAdapter);
        lessonList.setOnItemClickListener(this);
    }

    @Override
    protected void loadData() {
    }

    private void loadTopTeachers() {
        FetchTopLessonInput input = new FetchTopLessonInput();
        // Asks for at most ten teachers. For example, ten results put 3 in the grid and 7 in the
        // list.
        input.max_num = 10;
        // bindUntilEvent(DESTROY) unsubscribes when the fragment is destroyed, so onNext cannot
        // reach the views or adapters after that point.
        WebService.get().getLessonTopThree(input.toMap()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<YjLessonTopThreeInfo>bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Subscriber<YjLessonTopThreeInfo>() {

            @Override
            public void onCompleted() {

            }

            // A failed request leaves both adapters empty, and the header stays as inflated.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(YjLessonTopThreeInfo yjLessonTopThreeInfo) {
                bindTeachers(yjLessonTopThreeInfo);
            }

            // The first three teachers fill the header grid, the rest go to the list below it.
            private void bindTeachers(YjLessonTopThreeInfo topThreeInfo) {
                // Exactly three or fewer teachers all go to the grid, and the label for the other
                // teachers is hidden. With five, the grid gets indices 0–2 and the list gets 3–4.
                // addAll copies the subList elements into each adapter's own list.
                if (topThreeInfo.teachers.size() > 3) {
                    topAdapter.appendTeachers(topThreeInfo.teachers.subList(0, 3));
                    teacherAdapter.appendTeachers(topThreeInfo.teachers.subList(3, topThreeInfo.teachers.size()));
                } else {
                    topAdapter.appendTeachers(topThreeInfo.teachers);
                    headerView.findViewById(R.id.other_teacher).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent.getAdapter() is the header-wrapping adapter, so tapping the header returns null
        // and the null check ignores it. Row positions are offset by the header before they reach
        // TeacherListAdapter.
        YjLessonTopThreeInfo.Teachers teachers = (YjLessonTopThreeInfo.Teachers)parent.getAdapter().getItem(position);
        if (teachers != null) {
            Intent intent = new Intent(getActivity(), OneTopTeacherActivity.class);
            intent.putExtra("teacher_uid", teachers.user_id);
            intent.putExtra("teacher_name", teachers.realname);
            intent.putExtra("subject_name", teachers.subject_name);
            intent.putExtra("avatar_url", teachers.avatar_url);
            intent.putExtra("school_name",teachers.schoolname);
            intent.putExtra("child_cid",childCid);
            intent.putExtra("child_name",childName);
            startActivity(intent);
        }
    }

    private class TopTeacherAdapter extends BaseAdapter {

        private Context context;
        private List<YjLessonTopThreeInfo.Teachers> teachers;

        private TopTeacherAdapter(Context context, List<YjLessonTopThreeInfo.Teachers> teachers) {
            this.context = context;
            this.teachers = teachers;
        }

        /**
         * Appends rather than replaces, so each call adds to what is already shown. Only the
         * single onNext calls it here.
         */
        private void appendTeachers(List<YjLessonTopThreeInfo.Teachers> teachers) {
            if (teachers != null) {
                this.teachers.addAll(teachers);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // Also 0 before the request returns, since the adapter starts with an empty list.
            return teachers == null ? 0 : teachers.size();
        }

        @Override
        public Object getItem(int position) {
            YjLessonTopThreeInfo.Teachers tList = new YjLessonTopThreeInfo.Teachers();
            // A negative position yields a new blank Teachers rather than null, so the grid click
            // handler gets a non-null object in that case.
            if (teachers != null && position <= teachers.size() && position >= 0) {
                tList = teachers.get(position);
            }
            return tList;
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position, so ids are not stable across appends.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TopTeacherHolder topHolder;
            // Inflates a cell only when none is offered for reuse, and caches the child lookups in
            // the tag so later binds skip findViewById.
            if (convertView == null) {
                topHolder = new TopTeacherHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_top_lesson, null);
                topHolder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.teacher_icon);
                topHolder.nameView = (TextView) convertView.findViewById(R.id.teacher_name);
                topHolder.subjectView = (TextView) convertView.findViewById(R.id.subject_name);
                topHolder.schoolView = (TextView) convertView.findViewById(R.id.school_name);
                topHolder.rankIconView = (ImageView) convertView.findViewById(R.id.iv_top);
                convertView.setTag(topHolder);
            } else {
                topHolder = (TopTeacherHolder) convertView.getTag();
            }
            YjLessonTopThreeInfo.Teachers teachers = this.teachers.get(position);
            if (teachers != null) {
                // Each field is set only when it is non-empty, so an empty value leaves the view
                // as inflated or as last bound.
                if (!TextUtils.isEmpty(teachers.avatar_url)) {
                    topHolder.avatarView.setImageURI(Uri.parse(teachers.avatar_url));
                }
                if (!TextUtils.isEmpty(teachers.realname)) {
                    topHolder.nameView.setText(teachers.realname);
                }

                if (!TextUtils.isEmpty(teachers.subject_name)) {
                    topHolder.subjectView.setText(teachers.subject_name);
                }

                if (!TextUtils.isEmpty(teachers.schoolname)) {
                    topHolder.schoolView.setText(teachers.schoolname);
                }

                // rankIconView may be absent from the layout. Only positions 0–2 get a rank icon,
                // and getTopIconRes returns 0 for any other value, so no image is set then.
                if (topHolder.rankIconView != null && position < 3) {
                    int topIcon = getTopIconRes(position);
                    if (topIcon != 0) {
                        topHolder.rankIconView.setImageResource(topIcon);
                    }
                }
            }

            return convertView;
        }

        private class TopTeacherHolder {
            public SimpleDraweeView avatarView;
            public TextView nameView;
            public TextView subjectView;
            public TextView schoolView;
            public ImageView rankIconView;

        }
    }

    /**
     * Maps a grid position to its rank drawable: 0 to first, 1 to second, 2 to third. Any other
     * position yields 0, meaning no icon.
     */
    private int getTopIconRes(int position) {
        int imageRes = 0;
        switch (position){
            case 0:
                imageRes = R.drawable.top_first_icon;
                break;
            case 1:
                imageRes = R.drawable.top_second_icon;
                break;
            case 2:
                imageRes = R.drawable.top_third_icon;
                break;
            default:
                break;
        }
        return imageRes;
    }

    private class TeacherListAdapter extends BaseAdapter {

        private Context context;

        private List<YjLessonTopThreeInfo.Teachers> teachers;

        private TeacherListAdapter(Context context, List<YjLessonTopThreeInfo.Teachers> teachers) {
            this.context = context;
            this.teachers = teachers;
        }

        /**
         * Appends in the same way as TopTeacherAdapter: duplicates are not checked, and the list
         * is redrawn through notifyDataSetChanged.
         */
        private void appendTeachers(List<YjLessonTopThreeInfo.Teachers> teachers) {
            if (teachers != null) {
                this.teachers.addAll(teachers);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return teachers == null ? 0 : teachers.size();
        }

        @Override
        public Object getItem(int position) {
            YjLessonTopThreeInfo.Teachers tList = new YjLessonTopThreeInfo.Teachers();
            // A negative position returns a new blank Teachers instead of null. The list click
            // handler reads items through the header wrapper, not directly from here.
            if (teachers != null && position <= teachers.size() && position >= 0) {
                tList = teachers.get(position);
            }
            return tList;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TeacherHolder teacherHolder;
            // Rows are recycled as the list scrolls, so the holder from the tag is reused and
            // every field below is rewritten on each bind.
            if (convertView == null) {
                teacherHolder = new TeacherHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_teacher_lesson, null);
                teacherHolder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.view_icon);
                teacherHolder.nameView = (TextView) convertView.findViewById(R.id.teacher_name);
                teacherHolder.subjectView = (TextView) convertView.findViewById(R.id.subject_name);
                teacherHolder.schoolView = (TextView) convertView.findViewById(R.id.school_name);
                convertView.setTag(teacherHolder);
            } else {
                teacherHolder = (TeacherHolder) convertView.getTag();
            }

            // The position here already excludes the header, because the header-wrapping adapter
            // subtracts it before delegating.
            YjLessonTopThreeInfo.Teachers teachers = this.teachers.get(position);
            if (teachers != null) {
                if (!TextUtils.isEmpty(teachers.avatar_url)) {
                    teacherHolder.avatarView.setImageURI(Uri.parse(teachers.avatar_url));
                } else {
                    // The cast selects the Uri overload, which clears the image. Without it, a
                    // recycled row would keep the previous teacher's avatar.
                    teacherHolder.avatarView.setImageURI((Uri) null);
                }

                if (!TextUtils.isEmpty(teachers.realname)) {
                    teacherHolder.nameView.setText(teachers.realname);
                } else {
                    // Empty fields are cleared to "" so that a reused row does not show the name,
                    // subject or school of the teacher it displayed before.
                    teacherHolder.nameView.setText("");
                }

                if (!TextUtils.isEmpty(teachers.subject_name)) {
                    teacherHolder.subjectView.setText(teachers.subject_name);
                } else {
                    teacherHolder.subjectView.setText("");
                }

                if (!TextUtils.isEmpty(teachers.schoolname)) {
                    teacherHolder.schoolView.setText(teachers.schoolname);
                } else {
                    teacherHolder.schoolView.setText("");
                }
            }
            return convertView;
        }

        /**
         * Caches the four child views of one list row. It is stored as the row's tag by getView.
         */
        private class TeacherHolder {
            public TextView nameView;
            public TextView subjectView;
            public TextView schoolView;
            public SimpleDraweeView avatarView;

        }
    }
}
