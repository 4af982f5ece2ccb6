/*
 * Shows a child's weak knowledge points for one subject as a list whose entries alternate sides,
 * lets the parent switch between children, and opens lesson details for a point. initData picks
 * the child whose cuid matches the "child" extra from MainConstants' parent info, decodes the
 * initial points from the "leaks" JSON extra, and reads the "subject" id string. setContentView
 * fills the adapter from that list without a request. Tapping a point runs checkSubjectStatus,
 * which either shows a purchase dialog or calls loadLeakDetail, which may open
 * QuestionResolveActivityV2. Choosing another child in the popup reloads points through
 * loadLeakPoints. Every request reads the shared child and subjectId fields, and subjectId must be
 * a numeric string because it is parsed with Integer.parseInt and Long.parseLong.
 */
package edu.evbetra.parents.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.evbetra.R;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.api.ParentApi;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.model.LeakInfo;
import edu.evbetra.parents.model.LeakPointDetailInfo;
import edu.evbetra.parents.model.QueryLeakInput;
import edu.evbetra.parents.model.membership.ChildMemberInfo;
import edu.evbetra.parents.model.membership.MemberItemInfo;
import edu.evbetra.parents.model.parents.QueryLeakDetailInput;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LeakPointActivity extends BaseActivity2 {

    private LeakPointAdapter leakAdapter;

    private ImageView bottomImage;

    private ImageView noLeakImage;

    private TextView noteView;

    private String subjectId;

    /**
     * Holds only the list decoded from the intent; later loads go straight into the adapter.
     */
    private List<LeakInfo.LeakPoint> leakPoints;

    private RecyclerView leakList;

    private SimpleDraweeView childAvatar;

    /**
     * The currently selected child; request builders and click handlers read it when they run, so
     * a switch takes effect for every later tap.
     */
    private ParentsLoginResponse.Children child;

    /**
     * A new popup is built on each showChildSelector call, and the field always holds the latest
     * one so the avatar click and outside touches can dismiss it.
     */
    private PopupWindow childPopup;

    public class ChildAvatarHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;

        public TextView nameView;

        public ChildAvatarHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.child_avatar);
            nameView = (TextView) itemView.findViewById(R.id.text_name);
        }
    }

    /**
     * Each row has a left half, a right half and a central anchor image, and bindHolder shows at
     * most one half per row.
     */
    private class LeakPointHolder extends RecyclerView.ViewHolder {

        public View leftContainer;

        public TextView leftTitle;

        public ImageView leftFlag;

        public View rightContainer;

        public TextView rightTitle;

        public ImageView rightFlag;

        public ImageView anchor;

        public LeakPointHolder(View itemView) {
            super(itemView);
            leftContainer = itemView.findViewById(R.id.left_leak_point);
            rightContainer = itemView.findViewById(R.id.right_leak_point);
            anchor = (ImageView) itemView.findViewById(R.id.bg_anchor);

            leftTitle = (TextView) itemView.findViewById(R.id.point_left_title);
            leftFlag = (ImageView) itemView.findViewById(R.id.point_left_bg_flag);
            rightTitle = (TextView) itemView.findViewById(R.id.point_right_title);
            rightFlag = (ImageView) itemView.findViewById(R.id.point_right_bg_flag);
        }
    }

    /**
     * Formats the title and count through a string resource, then greys the count and scales it to
     * 0.8 size. The spans cover the last digits of the formatted text, so the format must end with
     * the count: for num 12, the final 2 characters are styled.
     */
    private SpannableString buildLeakText(String title, int num) {
        SpannableString text = new SpannableString(getString(R.string.parent_leak_point_text, title, String.valueOf(num)));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#808080"));
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
        text.setSpan(colorSpan, text.length() - String.valueOf(num).length(), text.length(), 0);
        text.setSpan(sizeSpan, text.length() - String.valueOf(num).length(), text.length(), 0);
        return text;
    }

    private class LeakPointAdapter extends RecyclerView.Adapter {

        /**
         * The adapter keeps its own list, so setItems copies the entries into it rather than
         * keeping the caller's list.
         */
        private List<LeakInfo.LeakPoint> items = new ArrayList<>();

        public LeakPointHolder createHolder(ViewGroup parent, int viewType) {
            return new LeakPointHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leak_point_list, null));
        }

        public void bindHolder(LeakPointHolder viewHolder, int position) {
            // Padding rows beyond the data, produced by getItemCount, hide both halves.
            if (position >= items.size()) {
                viewHolder.leftContainer.setVisibility(View.GONE);
                viewHolder.rightContainer.setVisibility(View.GONE);
            } else {
                final LeakInfo.LeakPoint point = items.get(position);

                if (point != null) {
                    // Even positions draw on the right and odd ones on the left, so consecutive
                    // points zig-zag.
                    if (position % 2 == 0) {
                        // 右边
                        viewHolder.leftContainer.setVisibility(View.INVISIBLE);
                        // Both halves are set on every bind because holders are recycled, possibly
                        // from a padding row where both were GONE. INVISIBLE keeps the hidden
                        // half's space so the anchor stays in place.
                        viewHolder.rightContainer.setVisibility(View.VISIBLE);
                        viewHolder.rightContainer.setVisibility(View.VISIBLE);
                        viewHolder.rightTitle.setText(buildLeakText(point.knowledgename, point.wrongcounter));
                        int flagRes = R.drawable.leak_point_four;
                        int tempRes = R.drawable.temperature_four;
                        // The images depend on rank: position 0 gets the "one" drawables, 1 "two",
                        // 2 "three", and every later position "four".
                        if (position == 0) {
                            flagRes = R.drawable.leak_point_one;
                            tempRes = R.drawable.temperature_one;
                        } else if (position == 1) {
                            flagRes = R.drawable.leak_point_two;
                            tempRes = R.drawable.temperature_two;
                        } else if (position == 2) {
                            flagRes = R.drawable.leak_point_three;
                            tempRes = R.drawable.temperature_three;
                        }
                        viewHolder.anchor.setBackgroundResource(tempRes);
                        viewHolder.rightFlag.setBackgroundResource(flagRes);
                        // The listener is replaced on each bind and captures this row's point, so
                        // a recycled view never fires for an old point.
                        viewHolder.rightTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkSubjectStatus(child.getCid(), point.knowledgeid, point.knowledgename);
                            }
                        });
                    } else {
                        // 左边
                        viewHolder.rightContainer.setVisibility(View.INVISIBLE);
                        viewHolder.leftContainer.setVisibility(View.VISIBLE);
                        viewHolder.leftTitle.setText(buildLeakText(point.knowledgename, point.wrongcounter));
                        int flagRes = R.drawable.leak_point_four;
                        int tempRes = R.drawable.temperature_four;
                        if (position == 0) {
                            flagRes = R.drawable.leak_point_one;
                            tempRes = R.drawable.temperature_one;
                        } else if (position == 1) {
                            flagRes = R.drawable.leak_point_two;
                            tempRes = R.drawable.temperature_two;
                        } else if (position == 2) {
                            flagRes = R.drawable.leak_point_three;
                            tempRes = R.drawable.temperature_three;
                        }
                        viewHolder.anchor.setBackgroundResource(tempRes);
                        viewHolder.leftFlag.setBackgroundResource(flagRes);
                        viewHolder.leftTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkSubjectStatus(child.getCid(), point.knowledgeid, point.knowledgename);
                            }
                        });
                    }
                }
            }
        }

        /**
         * A null list is ignored and the current rows stay.
         */
        public void setItems(List<LeakInfo.LeakPoint> items) {
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            // Reports at least six rows so the list always looks filled. For example, 3 points
            // give 6 rows (3 blank), 6 points give 6, and 7 points give 7.
            return items.size() < 7 ? 6 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((LeakPointHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

    /**
     * Asks whether this child may view the subject's content before loading details. The cuid is
     * wrapped in brackets to form a one-element array string, so 42 becomes "[42]". No progress
     * dialog is shown, and errors end the call silently.
     */
    private void checkSubjectStatus(final long cuid, final String kpid, final String konwledgeName) {
        ParentApi.getInstance().queryMemberStatus("subjectstatus", "[" + cuid + "]", Integer.parseInt(subjectId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                        handleMemberInfo((ChildMemberInfo) o);
                    }

                    private void handleMemberInfo(ChildMemberInfo info) {
                        if (info != null && info.getRetcode() == 0) {
                            if (info.getData() != null && info.getData().size() != 0) {
                                // Only one child was asked about, so only the first entry is read.
                                MemberItemInfo status = (MemberItemInfo) info.getData().get(0);
                                // Status 2 opens the purchase dialog with 0 as its second
                                // argument, and any other status proceeds to the detail load. An
                                // empty data list opens the dialog with 1 instead.
                                if (status.getStatus() == 2) {
                                    ParentsUtils.showPurchaseDialog(LeakPointActivity.this, 0, Integer.parseInt(subjectId), child, null);
                                } else {
                                    loadLeakDetail(kpid, konwledgeName);
                                }
                            } else {
                                ParentsUtils.showPurchaseDialog(LeakPointActivity.this, 1, Integer.parseInt(subjectId), child, null);
                            }
                        }
                    }
                });
    }

    /**
     * Called when the selected child changes; an empty subjectId makes it do nothing.
     */
    private void loadLeakPoints(String subjectId) {
        if (!TextUtils.isEmpty(subjectId)) {
            showProgressDialog(R.string.loading);
            QueryLeakInput input = new QueryLeakInput();
            input.cuid = child.cuid;
            input.subjectid = Long.parseLong(subjectId);

            ParentApi.getInstance().queryLeakPoints(input.toMap())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                            dismissProgressDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgressDialog();
                            ParentsUtils.showNetworkFail(getApplicationContext());
                        }

                        @Override
                        public void onNext(Object o) {
                            handleLeakInfo((LeakInfo) o);
                        }

                        private void handleLeakInfo(LeakInfo info) {
                            dismissProgressDialog();
                            // On a nonzero retcode or null data, the views keep their previous
                            // state and the list is emptied.
                            if (info.retcode == 0 && info.data != null) {
                                List<LeakInfo.LeakPoint> leaks = info.data.weakpoints;
                                // A non-empty list shows the list and hides the no-leak image. An
                                // empty one reverses that but leaves the adapter's previous rows
                                // in place behind the hidden list.
                                if (leaks != null && leaks.size() >= 1) {
                                    noLeakImage.setVisibility(View.GONE);
                                    bottomImage.setVisibility(View.VISIBLE);
                                    noteView.setVisibility(View.VISIBLE);
                                    leakList.setVisibility(View.VISIBLE);
                                    leakAdapter.setItems(leaks);
                                } else {
                                    noLeakImage.setVisibility(View.VISIBLE);
                                    bottomImage.setVisibility(View.INVISIBLE);
                                    noteView.setVisibility(View.INVISIBLE);
                                    leakList.setVisibility(View.GONE);
                                }
                            } else {
                                leakAdapter.setItems(new ArrayList<LeakInfo.LeakPoint>());
                            }
                        }
                    });
        }
    }

    /**
     * Skips the request unless a subject is set and a child with a nonzero cuid is selected;
     * knowledgeName is final so the inner handler can pass it on.
     */
    private void loadLeakDetail(String kpid, final String knowledgeName) {
        if (!TextUtils.isEmpty(subjectId) && child != null && 0L != child.cuid) {
            showProgressDialog(R.string.loading);
            QueryLeakDetailInput input = new QueryLeakDetailInput();
            input.cuid = child.cuid;
            input.kpid = kpid;

            ParentApi.getInstance().queryLeakDetail(input.toMap())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                            dismissProgressDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgressDialog();
                            ParentsUtils.showNetworkFail(getApplicationContext());
                        }

                        @Override
                        public void onNext(Object o) {
                            handleDetailInfo((LeakPointDetailInfo) o);
                        }

                        private void handleDetailInfo(LeakPointDetailInfo detailInfo) {
                            // This handler does not close the progress dialog; onCompleted does
                            // that after it.
                            if (detailInfo.retcode != 0) {
                                toast(R.string.fetch_leak_point_detail_failed);
                            } else {
                                // Any couldview other than 1 ends silently, with neither a toast
                                // nor a new screen.
                                if (1 == detailInfo.couldview) {
                                    openLeakDetail(detailInfo.lessons, knowledgeName);
                                }
                            }
                        }
                    });
        }
    }

    private void showChildSelector(final List<ParentsLoginResponse.Children> children) {
        // With fewer than two children, tapping the avatar does nothing.
        if (children != null && children.size() >= 2) {
            // 展示孩子选择视图
            View childSelectView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.children_select_leak_pop_window, null);
            // -1 is MATCH_PARENT for both width and height, so the popup covers the window;
            // focusable lets it take touches and the back key.
            childPopup = new PopupWindow(childSelectView, -1, -1);
            childPopup.setFocusable(true);
            SimpleDraweeView imageView = (SimpleDraweeView) childSelectView.findViewById(R.id.child_avatar);
            imageView.setImageURI(Uri.parse(child.getChildavatar()));
            RecyclerView recyclerView = (RecyclerView) childSelectView.findViewById(R.id.child_select_list_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Each avatar gets a twentieth of the screen width on both sides; at 1080 px
                    // that is 54 px per side, or 108 px between neighbours.
                    outRect.left = MainConstants.screenWidth / 20;
                    outRect.right = outRect.left;
                }
            });
            recyclerView.setAdapter(new RecyclerView.Adapter() {

                private ChildAvatarHolder createHolder(ViewGroup parent, int viewType) {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_child_avatar, null);
                    return new ChildAvatarHolder(itemView);
                }

                private void bindHolder(ChildAvatarHolder holder, final int position) {
                    holder.avatar.setImageURI(Uri.parse(children.get(position).getChildavatar()));
                    holder.nameView.setText(children.get(position).getName());
                    // Tapping the child already selected does nothing and leaves the popup open.
                    holder.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 切换孩子
                            if (children.get(position).cuid != child.cuid) {
                                // child is updated before loadLeakPoints because that method reads
                                // child.cuid.
                                child = children.get(position);
                                childPopup.dismiss();
                                childAvatar.setImageURI(Uri.parse(child.getChildavatar()));
                                loadLeakPoints(subjectId);
                            }
                        }
                    });
                }

                @Override
                public int getItemCount() {
                    return children.size();
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    bindHolder((ChildAvatarHolder) holder, position);
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return createHolder(parent, viewType);
                }
            });
            // On ACTION_UP, a touch whose y lies above the list's top or below its bottom closes
            // the popup. Returning true consumes every touch on the popup's root view.
            childSelectView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        View listView = v.findViewById(R.id.child_select_list_view);
                        int top = listView.getTop();
                        int bottom = listView.getBottom();
                        int y = (int) event.getY();
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (y < top || y > bottom) {
                                childPopup.dismiss();
                            }
                        }
                    }
                    return true;
                }
            });
            childPopup.setAnimationStyle(R.style.teacher_popwindow_animation);
            // childAvatar only supplies the window to attach to; Gravity.CENTER with zero offsets
            // centres the popup in it.
            childPopup.showAtLocation(childAvatar, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * The list is cast to Serializable so it fits in an extra, and a list type that does not
     * implement it throws ClassCastException. A null or empty list only shows a toast.
     */
    private void openLeakDetail(List<LeakPointDetailInfo.KnowledgeItem> data, String knownledgeName) {
        if (data != null && data.size() >= 1) {
            Intent intent = new Intent(this, QuestionResolveActivityV2.class);
            intent.putExtra("data", (Serializable) data);
            intent.putExtra("knowledgename", knownledgeName);
            // Passed as a long here, while checkSubjectStatus parses the same string as an int.
            intent.putExtra("subject_id", Long.parseLong(subjectId));
            startActivity(intent);
        } else {
            toast(R.string.have_no_leak_point_detail);
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.parents_activity_leak_point;
    }

    @Override
    protected void initData() {
        // The extra must match one of the parent's children; otherwise child stays null and
        // setContentView fails on its avatar.
        long childCUID = getIntent().getLongExtra("child", 0L);
        for (ParentsLoginResponse.Children m : MainConstants.getParentInfo().getChildren()) {
            if (m.cuid == childCUID) {
                child = m;
                break;
            }
        }
        String leakBuffer = getIntent().getStringExtra("leaks");
        Gson gson = new Gson();
        // The TypeToken keeps the element type for Gson. A missing extra decodes to null, which
        // setItems ignores, leaving six blank rows.
        leakPoints = gson.fromJson(leakBuffer, new TypeToken<List<LeakInfo.LeakPoint>>() {
        }.getType());
        subjectId = getIntent().getStringExtra("subject");
    }

    @Override
    protected void setContentView() {
        bottomImage = (ImageView) findViewById(R.id.view_bottom);
        noteView = (TextView) findViewById(R.id.view_note);
        noLeakImage = (ImageView) findViewById(R.id.have_no_leak_bg);

        childAvatar = (SimpleDraweeView) findViewById(R.id.child_avatar);
        childAvatar.setImageURI(Uri.parse(child.getChildavatar()));
        childAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The children list is read again on each tap, so the popup shows the current
                // list.
                showChildSelector(MainConstants.getParentInfo().getChildren());
            }
        });
        leakList = (RecyclerView) findViewById(R.id.leak_point_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        leakList.setLayoutManager(layoutManager);
        leakAdapter = new LeakPointAdapter();
        leakList.setAdapter(leakAdapter);
        // The first rows come from the intent without a request, and the no-leak image's
        // visibility is left as the layout sets it.
        leakAdapter.setItems(leakPoints);
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        TextView middleContent = (TextView) findViewById(R.id.parent_title_content);
        middleContent.setText(R.string.child_leak);
    }
}
