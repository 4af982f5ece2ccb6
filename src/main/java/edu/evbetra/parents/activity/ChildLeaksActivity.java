/*
 * Shows a child's weak knowledge points for one subject: a horizontal strip of subjects sits on
 * top, and below it is a list of points whose first three rows are tinted. Picking a subject
 * stores it in subjectId and reloads the points, and onResume reloads the points for the stored
 * subject. Tapping a point asks the server for its detail. Depending on flags in the reply, it
 * then opens the lesson screen, shows a purchase or trial dialog, or passes control to a purchase
 * flow. The subject manager is asked for the sub-subjects twice: once in initData to pick the
 * default subject, and once by the strip's adapter to get its rows.
 */
package edu.evbetra.parents.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.R;
import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.LeakInfo;
import edu.evbetra.parents.model.LeakPointDetailInfo;
import edu.evbetra.parents.model.QueryLeakInput;
import edu.evbetra.parents.model.parents.QueryLeakDetailInput;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.view.dialog.FreeUseMemberDialog;
import edu.evbetra.subject.SubjectManagerFactory;
import edu.evbetra.subject.SubjectNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChildLeaksActivity extends BaseActivity2 {

    /**
     * Read from the intent in initData. Its cuid is sent with both requests, and a cuid of 0 makes
     * both loaders return early.
     */
    private ParentsLoginResponse.Children child;
    private ImageView noLeakBg;
    private LeakPointAdapter pointAdapter;
    /**
     * Holds the current subject. The point loader, the guard on the detail request, the purchase
     * dialog and the extra for the lesson screen all read it.
     */
    private long subjectId;
    private SubjectAdapter subjectAdapter;

    private void initViews() {
        RecyclerView subjectList = (RecyclerView) findViewById(R.id.child_leak_subject_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        subjectList.setLayoutManager(manager);
        subjectAdapter = new SubjectAdapter();
        subjectList.setAdapter(subjectAdapter);
        ListView pointList = (ListView) findViewById(R.id.child_leak_point_list);
        pointAdapter = new LeakPointAdapter();
        pointList.setAdapter(pointAdapter);
        // The click position indexes straight into the adapter's list, so the tapped row's
        // knowledge id and name drive the detail request.
        pointList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LeakInfo.LeakPoint leakPoint = pointAdapter.getPoint(position);
                loadLeakDetail(leakPoint.knowledgeid, leakPoint.knowledgename);
            }
        });
        noLeakBg = (ImageView) findViewById(R.id.have_no_leak_bg);
    }

    /**
     * Nothing loads for a subject id of 0 or less, or for a child whose cuid is 0, and in that
     * case no progress dialog appears.
     */
    private void loadLeakPoints(long subjectid) {
        if (subjectid <= 0 || 0 == child.cuid) {
            return;
        }
        showProgressDialog(R.string.loading);
        QueryLeakInput input = new QueryLeakInput();
        input.cuid = child.cuid;
        input.subjectid = subjectid;
        // The request runs on the io scheduler and its results arrive on the main thread, so the
        // adapter and view updates below happen on the UI thread.
        WebService.get().getLeakInfo(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LeakInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure only closes the progress dialog, and the list that was shown
                        // before stays in place.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(LeakInfo response) {
                        dismissProgressDialog();
                        // A non-zero retcode or missing data leaves the list and the empty image
                        // as they were. An empty weakpoints list shows the empty image and clears
                        // the rows.
                        if (response.retcode == 0 && null != response.data) {
                            noLeakBg.setVisibility(response.data.weakpoints.size() > 0 ? View.GONE : View.VISIBLE);
                            pointAdapter.setPoints(response.data.weakpoints);
                        }
                    }
                });
    }

    private void loadLeakDetail(String kpid, final String knowledgeName) {
        // Checks the field subjectId, not the point's own subject, so the method returns without a
        // word while no subject has been chosen.
        if (subjectId <= 0 || 0 == child.cuid) {
            return;
        }
        showProgressDialog(R.string.loading);
        QueryLeakDetailInput input = new QueryLeakDetailInput();
        input.cuid = child.cuid;
        input.kpid = kpid;
        WebService.get().getLeakPointDetail(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LeakPointDetailInfo>() {
                    @Override
                    public void onCompleted() {
                        // onNext does not close the progress dialog. It closes here on completion,
                        // or in onError, after onNext has already acted on the result.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        toast(R.string.fetch_leak_point_detail_failed);
                    }

                    @Override
                    public void onNext(LeakPointDetailInfo response) {
                        if (response.retcode != 0) {
                            toast(R.string.fetch_leak_point_detail_failed);

                        } else {
                            // A couldview of 1 opens the lessons. Otherwise, a producttype of 1
                            // shows the purchase dialog with the couldtry flag, and any other type
                            // goes to handlePurchase with the product.
                            if (1 == response.couldview) {
                                openQuestionResolve(response.lessons, knowledgeName);
                            } else if (1 == response.producttype) {
                                ParentsUtils.showPurchaseDialog(ChildLeaksActivity.this, response.couldtry, subjectId, child, new FreeUseMemberDialog.FreeUseCallback() {
                                    @Override
                                    public void onFreeUseSucceeded() {
                                        // After a trial succeeds, the points are loaded again for
                                        // the same subject.
                                        loadLeakPoints(subjectId);
                                    }
                                });
                            } else {
                                ParentsUtils.handlePurchase(ChildLeaksActivity.this, response.product, response.producttype, child);
                            }
                        }
                    }
                });
    }

    private void openQuestionResolve(List<LeakPointDetailInfo.KnowledgeItem> lessons, String knowledgeName) {
        // At least one lesson is needed. A null or empty list only shows a toast.
        if (null != lessons && lessons.size() >= 1) {
            Intent intent = new Intent(ChildLeaksActivity.this, QuestionResolveActivityV2.class);
            // The list is cast to Serializable for the extra, so the list object passed in must
            // implement Serializable or the cast throws.
            intent.putExtra("data", (Serializable)lessons);
            intent.putExtra("knowledgename", knowledgeName);
            intent.putExtra("subject_id", subjectId);
            ChildLeaksActivity.this.startActivity(intent);
        } else {
            ToastUtils.showToast(getApplicationContext(), R.string.have_no_leak_point_detail);
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_child_leaks;
    }

    @Override
    protected void initData() {
        child = (ParentsLoginResponse.Children) (getIntent().getSerializableExtra("child"));
        // The first sub-subject becomes the default subject that onResume loads.
        SubjectManagerFactory.get().listAllSubSubject(new ValueConsumer<List<SubjectNode>>() {
            @Override
            public void accept(List<SubjectNode> subjects) {
                // subjectId stays 0 until this consumer runs, and loadLeakPoints skips while it is
                // 0. An empty subject list leaves it at 0.
                if (!subjects.isEmpty()) {
                    subjectId = subjects.get(0).getId();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the lesson or purchase screens reloads the
        // list for the current subject.
        loadLeakPoints(subjectId);
    }

    @Override
    protected void setContentView() {
        initViews();
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back_img).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.parent_title_content);
        titleView.setText(getString(R.string.child_leak));
    }

    private class LeakPointAdapter extends BaseAdapter {

        /**
         * The adapter owns this list. setPoints copies rows into it instead of keeping the
         * caller's list.
         */
        private List<LeakInfo.LeakPoint> points = new ArrayList<LeakInfo.LeakPoint>();

        @Override
        public int getCount() {
            return points.size();
        }

        @Override
        public Object getItem(int position) {
            return getPoint(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A null list is ignored and the previous rows stay. A non-null list replaces every row.
         */
        public void setPoints(List<LeakInfo.LeakPoint> points) {
            if (null != points) {
                this.points.clear();
                this.points.addAll(points);
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LeakPointHolder holder = null;
            // Rows are recycled. A new view is inflated, with its holder stored in the tag, only
            // when no view is passed in for reuse.
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leak_point_home, null);
                holder = new LeakPointHolder();
                holder.contentView = (TextView) convertView.findViewById(R.id.leak_point_content);
                holder.numView = (TextView) convertView.findViewById(R.id.leak_point_num);
                convertView.setTag(holder);
            } else {
                holder = (LeakPointHolder) (convertView.getTag());
            }
            LeakInfo.LeakPoint point = points.get(position);
            if (null != point) {
                holder.contentView.setText(point.knowledgename);
                holder.numView.setText(String.valueOf(point.wrongcounter));
                // The color depends on the row's position, not on the error count. Rows 0, 1 and 2
                // get the three red shades, and row 3 onward gets the default color, so the fourth
                // point is shown in the default color even if it has the most errors.
                int color = R.color.knowledge_defalut;
                if (0 == position) {
                    color = R.color.knowledge_one_red;
                } else if (1 == position) {
                    color = R.color.knowledge_two_red;
                } else if (2 == position) {
                    color = R.color.knowledge_three_red;
                }
                holder.contentView.setTextColor(parent.getContext().getResources().getColor(color));
            }
            return convertView;
        }

        public LeakInfo.LeakPoint getPoint(int position) {
            return points.get(position);
        }

    }

    private class LeakPointHolder {
        public TextView contentView;
        public TextView numView;
    }

    private class SubjectAdapter extends RecyclerView.Adapter {

        /**
         * Filled by the subject manager's callback. It stays null until then, and getItemCount
         * treats null as zero rows.
         */
        private List<SubjectNode> subjects;
        /**
         * Starts at 0, which matches initData picking the first sub-subject as the default.
         */
        private int selectedIndex;

        public SubjectAdapter() {
            SubjectManagerFactory.get().listAllSubSubject(new ValueConsumer<List<SubjectNode>>() {
                @Override
                public void accept(List<SubjectNode> subjects) {
                    SubjectAdapter.this.subjects = subjects;
                }
            });
        }

        /**
         * Redraws every row so the old selection line hides and the new one shows.
         */
        private void selectItem(int position){
            selectedIndex = position;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSubject((SubjectViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return subjects == null ? 0 : subjects.size();
        }

        public SubjectViewHolder createItemView(ViewGroup parent, int viewType) {
            return new SubjectViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leak_subject, null));
        }

        public void bindSubject(SubjectViewHolder itemViewHolder, final int position) {
            final SubjectNode subject = subjects.get(position);
            itemViewHolder.nameView.setText(subject.getName());
            try {
                // The icon field is a JSON string that holds the image address under the key icon.
                // Any parse failure or missing key is logged, and the row keeps its name but shows
                // no image.
                JSONObject iconObject = new JSONObject(subject.getIcon().getIcon());
                String icon = iconObject.getString("icon");
                itemViewHolder.iconView.setImageURI(Uri.parse(icon));
            } catch (Exception e) {
                e.printStackTrace();
            }
            itemViewHolder.selectedLine.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
            // Only the icon is clickable. A tap switches the activity's subject, reloads the
            // points and moves the selection line to this row.
            itemViewHolder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subjectId = subject.getId();
                    loadLeakPoints(subjectId);
                    subjectAdapter.selectItem(position);
                }
            });
        }
    }

    /**
     * Caches the icon, name and selection-line views of one subject row, so binding does not look
     * them up again.
     */
    private class SubjectViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView iconView;
        public TextView nameView;
        public View selectedLine;

        private SubjectViewHolder(View itemView) {
            super(itemView);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.subject_icon);
            nameView = (TextView) itemView.findViewById(R.id.subject_name);
            selectedLine = itemView.findViewById(R.id.selected_line);
        }
    }
}
