/*
 * Lets the user pick a textbook version, grade and volume for one subject, then a chapter, and
 * returns the choice to the caller. setContentView requests the book catalogue. handleBookInfo and
 * applyBookInfo pick a default path through subject, version, grade and volume, preferring ids
 * already in forwardData. refreshTabs then rebuilds the three tab rows and requests that volume's
 * chapter tree. Tab clicks change the shared version, grade and volume fields and run refreshTabs
 * again. Tapping a leaf chapter, or pressing back, packs the selection into forwardData, saves it
 * to preferences and finishes.
 */
package edu.evbetra.parents.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.BookInfoOutput;
import edu.evbetra.parents.model.Content;
import edu.evbetra.parents.model.FetchBookChapterInput;
import edu.evbetra.parents.model.FetchBookInfoInput;
import edu.evbetra.parents.model.FetchShareLessonInput;
import edu.evbetra.parents.model.VersionTextBookDetailInfo;
import edu.evbetra.parents.utils.ContentViewFactory;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.treeview.library.tree.model.TreeNode;
import com.treeview.library.tree.view.TreeView;

/**
 * 课本目录选择
 */
public class LessonChapterSelectActivity extends BaseActivity2 implements TreeNode.OnNodeClickListener {
    private long subjectId, studentUid;
    private int textColorSelected, textColorNormal, padding, tabHeight, tabTextSize;
    private View emptyView;
    private String unitId = "";
    private LinearLayout versionContainer, gradeContainer, volumeContainer;
    private RelativeLayout chapterContainer;
    private BookInfoOutput.Subject subject;
    private BookInfoOutput.Version version;
    private BookInfoOutput.Grade grade;
    private BookInfoOutput.Volume volume;

    /**
     * Builds one selectable tab whose tag is the catalogue object it stands for, so refreshTabs
     * can mark it selected by identity and onTabSelected can cast it back. With 12dp padding and a
     * 56dp tab height, the tab is 32dp tall with 6dp margins on each side. The type string must
     * match a case in onTabSelected, or the click only re-renders.
     */
    private TextView createTabView(final String type, String text, final Object tag, boolean selected) {
        final TextView tabView = new TextView(this);
        tabView.setText(text);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tabHeight -
                padding * 2);
        layoutParams.leftMargin = padding / 2;
        layoutParams.rightMargin = padding / 2;
        tabView.setLayoutParams(layoutParams);
        tabView.setGravity(Gravity.CENTER);
        tabView.setPadding(padding, 0, padding, 0);
        tabView.setBackgroundDrawable(getResources().getDrawable(R.drawable.boder_book_version_selector));
        tabView.setClickable(true);
        tabView.setActivated(selected);
        tabView.setTextColor(selected ? textColorSelected : textColorNormal);
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelected(type, tag);
            }
        });
        tabView.setTag(tag);
        tabView.setTextSize(tabTextSize);
        return tabView;
    }

    /**
     * Quotes a single id and wraps it in brackets, so "12" becomes ["12"] with the quotes
     * included. A null or empty input yields "" rather than "[]".
     */
    private String wrapAsJsonArray(String arrayStr) {
        String result = "";
        if (!TextUtils.isEmpty(arrayStr)) {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append("\"").append(arrayStr).append("\"");
            sb.append("]");
            result = sb.toString();
        }
        return result;
    }

    /**
     * Requests the full subject/version/grade/volume catalogue off the main thread and handles the
     * reply on the main thread. Both the error path and handleBookInfo dismiss the progress dialog
     * shown here.
     */
    private void loadBookInfo() {
        FetchBookInfoInput bookInfoInput = new FetchBookInfoInput();
        showProgressDialog(R.string.loading);
        WebService.get().getBookInfo(bookInfoInput.toMap()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                ToastUtils.showToast(getApplicationContext(), R.string.fetch_chapter_info_failed);
            }

            @Override
            public void onNext(Object o) {
                handleBookInfo((BookInfoOutput) o);
            }
        });
    }

    /**
     * A non-zero retcode shows the server message and swaps the chapter area for the empty view;
     * only retcode 0 goes on to build tabs.
     */
    private void handleBookInfo(BookInfoOutput bookInfo) {
        dismissProgressDialog();
        if (bookInfo.retcode == 0) {
            emptyView.setVisibility(View.GONE);
            chapterContainer.setVisibility(View.VISIBLE);
            applyBookInfo(bookInfo);
        } else {
            ToastUtils.showToast(getApplicationContext(), bookInfo.msg);
            chapterContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the subject whose subject_id equals subjectId and, within it, the version, grade and
     * volume whose ids match forwardData's string ids, compared as text, for example ver_id 3
     * against "3". Any level with no match or no stored id falls back to the first entry. Each
     * non-matching subject visited before the match resets the selection to the first subject's
     * first entries. If no subject matches, that fallback is what remains; for example, subjectId
     * 0 from a missing extra ends on the first subject. The get(0) fallbacks rely on each list
     * reached holding at least one entry.
     */
    private void applyBookInfo(BookInfoOutput bookInfo) {
        for (BookInfoOutput.Subject subject : bookInfo.list) {
            if (subjectId == subject.subject_id) {
                this.subject = subject;
                // discard defaults taken from earlier non-matching subjects
                this.version = null;
                this.grade = null;
                this.volume = null;
                List<BookInfoOutput.Version> verList = subject.ver_list;
                // applyBookInfo reads forwardData here, so initData must have run before the
                // catalogue reply arrives.
                if (!TextUtils.isEmpty(forwardData.ver_id)) {
                    for (BookInfoOutput.Version version : verList) {
                        if (TextUtils.equals(String.valueOf(version.ver_id), forwardData.ver_id)) {
                            this.version = version;
                            break;
                        }
                    }
                    if (null == this.version) {
                        this.version = verList.get(0);
                    }
                    List<BookInfoOutput.Grade> gradeList = this.version.grade_list;
                    if (!TextUtils.isEmpty(forwardData.grade_id)) {
                        for (BookInfoOutput.Grade grade : gradeList) {
                            if (TextUtils.equals(String.valueOf(grade.grade_id), forwardData.grade_id)) {
                                this.grade = grade;
                                break;
                            }
                        }
                        if (null == this.grade) {
                            this.grade = gradeList.get(0);
                        }
                        List<BookInfoOutput.Volume> volList = this.grade.vol_list;
                        if (!TextUtils.isEmpty(forwardData.vol_id)) {
                            for (BookInfoOutput.Volume volume : volList) {
                                if (TextUtils.equals(String.valueOf(volume.vol_id), forwardData.vol_id)) {
                                    this.volume = volume;
                                    break;
                                }
                            }
                            if (null == this.volume) {
                                this.volume = volList.get(0);
                            }
                        } else {
                            // This grade is the field just chosen above, not a loop variable, so
                            // the first volume comes from the selected grade.
                            this.volume = grade.vol_list.get(0);
                        }
                    } else {
                        this.grade = this.version.grade_list.get(0);
                        this.volume = grade.vol_list.get(0);
                    }
                } else {
                    this.version = this.subject.ver_list.get(0);
                    this.grade = version.grade_list.get(0);
                    this.volume = grade.vol_list.get(0);
                }
                break;
            } else {
                this.subject = bookInfo.list.get(0);
                this.version = this.subject.ver_list.get(0);
                this.grade = version.grade_list.get(0);
                this.volume = grade.vol_list.get(0);
            }
        }
        refreshTabs();
    }

    /**
     * Choosing a different version resets grade and volume to that version's first entries, and a
     * different grade resets the volume. Identity comparison means clicking the already-selected
     * tab changes nothing, yet refreshTabs still runs and reloads the chapter tree.
     */
    private void onTabSelected(String type, Object tag) {
        switch (type) {
            case "TYPE_VERSION":
                BookInfoOutput.Version version = (BookInfoOutput.Version) tag;
                if (this.version != version) {
                    this.version = version;
                    grade = version.grade_list.get(0);
                    volume = grade.vol_list.get(0);
                }
                break;
            case "TYPE_GRADE":
                BookInfoOutput.Grade grade = (BookInfoOutput.Grade) tag;
                if (this.grade != grade) {
                    this.grade = grade;
                    volume = grade.vol_list.get(0);
                }
                break;
            case "TYPE_PART":
                BookInfoOutput.Volume volume = (BookInfoOutput.Volume) tag;
                if (this.volume != volume) {
                    this.volume = volume;
                }
                break;
            default:
                break;
        }
        refreshTabs();
    }

    /**
     * Stores the three ids as strings under fixed preference keys on every successful finish.
     */
    private void saveSelection(String versionId, String gradeId, String volId) {
        PreferencesUtils.putString(getApplicationContext(), "grade_id", gradeId);
        PreferencesUtils.putString(getApplicationContext(), "version_id", versionId);
        PreferencesUtils.putString(getApplicationContext(), "vol_id", volId);
    }

    /**
     * Returns RESULT_OK with forwardData only when requireNotNull is true and version, grade and
     * volume are all set. Otherwise the caller gets RESULT_CANCELED. The ids are written both
     * plainly and in the bracketed form from wrapAsJsonArray. unitId may still be empty when
     * leaving by back, and then textbookunitid is "".
     */
    private void finishWithResult(boolean requireNotNull) {
        if (requireNotNull && countSelected(false) == 3) {
            Intent result = new Intent();
            forwardData.ver_id = String.valueOf(version.ver_id);
            forwardData.grade_id = String.valueOf(grade.grade_id);
            forwardData.vol_id = String.valueOf(volume.vol_id);
            forwardData.unit_id = unitId;
            forwardData.gradeid = wrapAsJsonArray(String.valueOf(grade.grade_id));
            forwardData.textbookvolid = wrapAsJsonArray(String.valueOf(volume.vol_id));
            forwardData.textbookunitid = wrapAsJsonArray(unitId);
            forwardData.textbookverid = wrapAsJsonArray(String.valueOf(version.ver_id));
            forwardData.subjectid = subjectId;

            saveSelection(String.valueOf(version.ver_id), String.valueOf(grade.grade_id), String.valueOf(volume.vol_id));
            result.putExtra("FORWARD_DATA", forwardData);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Counts how many of version, grade and volume are non-null, plus one for a non-empty unitId
     * when checkChapter is true. With all three set and unitId "5", a false flag gives 3 and a
     * true flag gives 4. Every caller here passes false and compares against 3.
     */
    private int countSelected(boolean checkChapter) {
        int count = 0;
        if (null != version) {
            count += 1;
        }
        if (null != grade) {
            count += 1;
        }
        if (null != volume) {
            count += 1;
        }
        if (!TextUtils.isEmpty(unitId) && checkChapter) {
            count += 1;
        }
        return count;
    }

    /**
     * Runs only when version, grade and volume are all chosen; otherwise the chapter area keeps
     * its previous content.
     */
    private void loadChapterContent() {
        if (countSelected(false) == 3) {
            showProgressDialog(R.string.loading);
            FetchBookChapterInput param = buildChapterInput();
            WebService.get().getVersionTextBookDetail(param.toMap()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    dismissProgressDialog();
                    ToastUtils.showToast(getApplicationContext(), R.string.fetch_chapter_info_failed);
                }

                @Override
                public void onNext(Object o) {
                    handleDetailInfo((VersionTextBookDetailInfo) o);
                }
            });
        }
    }

    /**
     * On success the new tree replaces the container's children. If ContentViewFactory returns
     * null, the empty view is shown instead. A non-zero retcode shows the server message and the
     * empty view.
     */
    private void handleDetailInfo(VersionTextBookDetailInfo detailInfo) {
        dismissProgressDialog();
        if (detailInfo.retcode == 0) {
            chapterContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            List<Content> contentList = detailInfo.content;
            // A null or empty content list clears the tree the chapter container held, leaving it
            // visible but empty.
            if (null != contentList && contentList.size() >= 1) {
                TreeView treeView = ContentViewFactory.createTreeView(this, contentList, this, false);
                if (null != treeView) {
                    chapterContainer.removeAllViews();
                    chapterContainer.addView(treeView.getView());
                } else {
                    chapterContainer.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                chapterContainer.removeAllViews();
            }
        } else {
            ToastUtils.showToast(getApplicationContext(), detailInfo.msg);
            chapterContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds all three tab rows from the current selection, marking the tab whose object is the
     * selected one by reference. The grade row is built from the selected version, and the volume
     * row from the selected grade. It therefore needs subject, version and grade to be non-null.
     * It ends by requesting chapters, so every tab change also reloads the tree.
     */
    private void refreshTabs() {
        versionContainer.removeAllViews();
        for (int i = 0; i < subject.ver_list.size(); i++) {
            BookInfoOutput.Version version = subject.ver_list.get(i);
            TextView versionTab = createTabView("TYPE_VERSION", version.ver_name, version, this.version == version);
            versionContainer.addView(versionTab);
        }
        gradeContainer.removeAllViews();
        for (int i = 0; i < version.grade_list.size(); i++) {
            BookInfoOutput.Grade grade = version.grade_list.get(i);
            TextView gradeTab = createTabView("TYPE_GRADE", grade.grade_name, grade, this.grade == grade);
            gradeContainer.addView(gradeTab);
        }
        volumeContainer.removeAllViews();
        for (int i = 0; i < grade.vol_list.size(); i++) {
            BookInfoOutput.Volume volume = grade.vol_list.get(i);
            TextView partTab = createTabView("TYPE_PART", volume.vol_name, volume, this.volume == volume);
            volumeContainer.addView(partTab);
        }
        loadChapterContent();
    }

    /**
     * Sends the current selection plus the student uid as the chapter query. It needs grade,
     * version and volume to be non-null, which loadChapterContent checks before calling.
     */
    private FetchBookChapterInput buildChapterInput() {
        FetchBookChapterInput input = new FetchBookChapterInput();
        input.gradeid = String.valueOf(grade.grade_id);
        input.subjectid = subjectId;
        input.verid = String.valueOf(version.ver_id);
        input.volid = String.valueOf(volume.vol_id);
        input.user_id = studentUid;
        return input;
    }

    private FetchShareLessonInput forwardData;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_lesson_chapter;
    }

    @Override
    protected void initData() {
        // The caller must supply FORWARD_DATA; unit_id is read from it right away, and
        // finishWithResult later writes the selection back into the same object.
        forwardData = (FetchShareLessonInput) getIntent().getSerializableExtra("FORWARD_DATA");
        // Starting with the caller's unit_id means leaving by back with a full selection returns
        // that earlier chapter unchanged.
        unitId = forwardData.unit_id;
        // Both long extras default to 0 when absent.
        subjectId = getIntent().getLongExtra("subject_id", 0);

        studentUid = getIntent().getLongExtra("student_uid", 0);
        padding = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_12);
        tabHeight = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_56);
        // Converts the pixel size back to a plain number for setTextSize, which reads it as sp.
        // For example, 14sp at density 2 and normal font scale gives 28px / 2 = 14.
        tabTextSize = (int) (getResources().getDimensionPixelOffset(R.dimen.dimen_sp_14) / MainConstants.density);
        textColorSelected = getResources().getColor(R.color.colorPrimary2);
        textColorNormal = getResources().getColor(R.color.class_invition_text);
    }

    @Override
    public void onBackPressed() {
        // Back counts as confirming: with a full selection the result is RESULT_OK, even if no
        // chapter was tapped.
        finishWithResult(true);
        super.onBackPressed();
    }

    @Override
    public void onClick(TreeNode node, Object value) {
        if (node.isLeaf()) {
            unitId = ((Content) node.getValue()).id;
            finishWithResult(true);
        }
    }

    @Override
    protected void setContentView() {
        emptyView = findViewById(R.id.empty_view);
        versionContainer = (LinearLayout) findViewById(R.id.ll_version_container);
        gradeContainer = (LinearLayout) findViewById(R.id.ll_grade_container);
        volumeContainer = (LinearLayout) findViewById(R.id.ll_part_container);
        chapterContainer = (RelativeLayout) findViewById(R.id.rl_chapter_container);
        // Starts the load chain once every container is looked up, since handleBookInfo and
        // refreshTabs write to these views.
        loadBookInfo();
    }

    @Override
    protected void setHeader() {
        // The standard back and confirm controls are hidden, and an image button stands in as the
        // back control.
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.parent_title_content);
        title.setText(R.string.parent_lesson);

        ImageView backImg = (ImageView) findViewById(R.id.parent_title_back_img);
        backImg.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setting a result, so the caller gets Android's default
                // RESULT_CANCELED, unlike the system back key, which goes through
                // finishWithResult.
                finish();
            }
        });
    }
}
