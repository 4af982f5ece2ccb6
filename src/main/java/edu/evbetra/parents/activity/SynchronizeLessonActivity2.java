/*
 * Lets a parent pick a textbook by drilling down through subject, version, grade and volume, then
 * opens ParentLessonTreeActivity with the chosen ids. The book tree is fetched once when the views
 * are bound. On success, restoreSelections rebuilds earlier choices from preferences, the
 * launching intent and the child's subject/version pairs. Each picker fills one shared bottom
 * dialog, and its item click goes through applySelection, which saves the id, clears every level
 * below and refreshes the labels. The four selected* fields and the four book_* preference keys
 * are kept in step, and the start button is enabled only when all four levels are set.
 */
package edu.evbetra.parents.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.BookInfoOutput;
import edu.evbetra.parents.model.FetchBookInfoInput;
import edu.evbetra.parents.model.IdAndName;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SynchronizeLessonActivity2 extends BaseActivity2 implements View.OnClickListener {

    /**
     * Both come from the launching intent; subjectId only seeds the subject choice in
     * restoreSelections, and only when no saved subject id exists.
     */
    private long studentUid, subjectId;
    private TextView subjectView, versionView, gradeView, volumeView, beginButton;
    /**
     * Created on first use and reused by every picker; only its content view is replaced on each
     * opening.
     */
    private Dialog pickerDialog;
    /**
     * Null until a fetch succeeds with retcode 0; showSubjectPicker, applySelection and
     * restoreSelections read the subject list from it.
     */
    private BookInfoOutput bookInfo;
    /**
     * The four selections form a chain: each is looked up inside the list of the level above, so a
     * level is only set while every level above it is set.
     */
    private BookInfoOutput.Subject selectedSubject;
    private BookInfoOutput.Version selectedVersion;
    private BookInfoOutput.Grade selectedGrade;
    private BookInfoOutput.Volume selectedVolume;
    private FetchBookInfoInput fetchInput;
    private Subscription bookInfoSubscription;
    /**
     * Read when a dialog row is clicked and when the adapter colours rows, so it must match the
     * list currently shown; each show*Picker sets it just before opening the dialog.
     */
    private int pickerType = 0;      //0:subject 1:version 2:grade 3:volume

    @Override
    protected int getContentLayout() {
        return R.layout.activity_synchronize_lesson2;
    }

    @Override
    protected void initData() {
        // A missing extra reads as 0; restoreSelections ignores a subjectId that is not positive.
        studentUid = getIntent().getLongExtra("suid", 0);
        subjectId = getIntent().getLongExtra("subject_id", 0l);
        fetchInput = new FetchBookInfoInput();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_subject:
                showSubjectPicker();
                break;
            case R.id.action_version:
                showVersionPicker();
                break;
            case R.id.action_grade:
                showGradePicker();
                break;
            case R.id.action_volume:
                showVolumePicker();
                break;
            // This click only arrives when all four selections are set, because updateStartButton
            // makes the button unclickable otherwise. The selection ids are sent as strings, while
            // suid and subject_id keep their numeric types.
            case R.id.begin_learning:
                Intent intent = new Intent(this, ParentLessonTreeActivity.class);
                intent.putExtra("subject_id", selectedSubject.subject_id);
                intent.putExtra("ver_id", String.valueOf(selectedVersion.ver_id));
                intent.putExtra("grade_id", String.valueOf(selectedGrade.grade_id));
                intent.putExtra("vol_id", String.valueOf(selectedVolume.vol_id));
                intent.putExtra("suid", studentUid);
                intent.putExtra("versionName", selectedVersion.ver_name);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void setContentView() {
        subjectView = (TextView)findViewById(R.id.tv_subject);
        versionView = (TextView)findViewById(R.id.tv_version);
        gradeView = (TextView)findViewById(R.id.tv_grade);
        volumeView = (TextView)findViewById(R.id.tv_volume);
        beginButton = (Button)findViewById(R.id.begin_learning);
        findViewById(R.id.action_subject).setOnClickListener(this);
        findViewById(R.id.action_version).setOnClickListener(this);
        findViewById(R.id.action_grade).setOnClickListener(this);
        findViewById(R.id.action_volume).setOnClickListener(this);
        // Setting a click listener makes a view clickable again, so updateStartButton has to run
        // after this line to switch the button off while selections are missing.
        findViewById(R.id.begin_learning).setOnClickListener(this);

        updateStartButton();
        // The pickers have no data until this request answers; opening the subject picker before
        // then shows fetch_failed.
        fetchBookInfo(fetchInput);
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.parent_title_content)).setText(R.string.parent_yj_lesson);
        ImageView backBtn = ((ImageView) findViewById(R.id.parent_title_back_img));
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        // Stops the request so its callbacks cannot touch this activity's views after it is
        // destroyed.
        if (bookInfoSubscription != null) {
            bookInfoSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void fetchBookInfo(FetchBookInfoInput input) {
        showProgressDialog(R.string.loading);
        // The request runs on the io scheduler, and its callbacks run on the main thread, where
        // views may be updated.
        bookInfoSubscription = WebService.get().getBookInfo(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BookInfoOutput>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ParentsUtils.handleNetworkError(getApplicationContext(), e);
                    }

                    @Override
                    public void onNext(BookInfoOutput output) {
                        dismissProgressDialog();
                        // A non-zero retcode leaves bookInfo null, so the subject picker keeps
                        // answering with fetch_failed.
                        if (output.retcode != 0) {
                            ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                            return;
                        }
                        bookInfo = output;
                        // Runs only after bookInfo is assigned, since it searches bookInfo.list.
                        restoreSelections();
                    }
                });
    }

    private void showSubjectPicker() {
        if (bookInfo == null) {
            ToastUtils.showToast(this, R.string.fetch_failed);
            return;
        }
        // Ids are turned into strings for IdAndName; the dialog's click handler parses them back
        // to int.
        List<IdAndName> subjects = new ArrayList<>();

        for (BookInfoOutput.Subject subject : bookInfo.list) {
            IdAndName as = new IdAndName();
            as.id = String.valueOf(subject.subject_id);
            as.name = subject.subject_name;
            subjects.add(as);
        }
        pickerType = 0;
        showSelectWindow(subjects, subjectView);
    }

    private void showVersionPicker() {
        // Versions only exist inside a chosen subject, so without one the user is asked to pick a
        // subject first; the grade and volume pickers follow the same rule one level down.
        if (selectedSubject != null) {
            List<IdAndName> versions = new ArrayList<>();

            for (BookInfoOutput.Version version : selectedSubject.ver_list) {
                IdAndName as = new IdAndName();
                as.id = String.valueOf(version.ver_id);
                as.name = version.ver_name;
                versions.add(as);
            }
            pickerType = 1;
            showSelectWindow(versions, versionView);
        } else {
            ToastUtils.showToast(this, R.string.warn_select_subject);
        }
    }

    private void showGradePicker() {
        if (selectedVersion != null) {
            List<IdAndName> grades = new ArrayList<>();

            for (BookInfoOutput.Grade grade : selectedVersion.grade_list) {
                IdAndName as = new IdAndName();
                as.id = String.valueOf(grade.grade_id);
                as.name = grade.grade_name;
                grades.add(as);
            }
            pickerType = 2;
            showSelectWindow(grades, gradeView);
        } else {
            ToastUtils.showToast(this, R.string.warn_select_version);
        }
    }

    private void showVolumePicker() {
        if (selectedGrade != null) {
            List<IdAndName> volumes = new ArrayList<>();

            for (BookInfoOutput.Volume volume : selectedGrade.vol_list) {
                IdAndName as = new IdAndName();
                as.id = String.valueOf(volume.vol_id);
                as.name = volume.vol_name;
                volumes.add(as);
            }
            pickerType = 3;
            showSelectWindow(volumes, volumeView);
        } else {
            ToastUtils.showToast(this, R.string.warn_select_grade);
        }
    }

    private void showSelectWindow(List<IdAndName> data, View parentView) {
        // The dialog is built once: anchored to the bottom, full width, as tall as its content,
        // and dismissed by a touch outside it.
        if (pickerDialog == null) {
            pickerDialog = new Dialog(this, R.style.AnimBottomDialog);
            pickerDialog.setCanceledOnTouchOutside(true);
            Window mWindow = pickerDialog.getWindow();
            WindowManager.LayoutParams lp = mWindow.getAttributes();
            mWindow.setGravity(Gravity.BOTTOM);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            mWindow.setAttributes(lp);
        }

        // A fresh list and adapter are inflated on every call, so a dialog reused from an earlier
        // picker never shows that picker's rows.
        View v = LayoutInflater.from(this).inflate(R.layout.layout_bottom_select_window, null);
        ListView lv = (ListView) v.findViewById(R.id.list_view);
        LessonOptionAdapter adapter = new LessonOptionAdapter(this, data);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IdAndName item = (IdAndName) parent.getItemAtPosition(position);
                // pickerType is read at click time rather than captured, and it still matches
                // because the picker that opened this list set it last. Example: in the grade
                // list, a tap on a row with id "4" calls applySelection(2, 4).
                applySelection(pickerType, Integer.valueOf(item.id));
                // The button is re-evaluated after every pick, because choosing an upper level
                // clears the levels below it.
                updateStartButton();
                pickerDialog.dismiss();
            }
        });

        pickerDialog.setContentView(v);
        pickerDialog.show();
    }

    /**
     * The clickable check means the background is swapped only when the state actually flips
     * between ready and not ready.
     */
    private void updateStartButton() {
        if (selectedSubject == null || selectedVersion == null
                || selectedGrade == null || selectedVolume == null) {
            if (beginButton.isClickable()) {
                beginButton.setClickable(false);
                beginButton.setBackgroundResource(R.drawable.bg_for_start_study);
            }
        } else {
            if (!beginButton.isClickable()) {
                beginButton.setClickable(true);
                beginButton.setBackgroundResource(R.drawable.parent_learning_selector);
            }
        }
    }

    /**
     * Restores top-down, and each step needs the level above it. The subject comes from the saved
     * id, or else from the intent's subject id. The version comes from the saved id or from the
     * child's pairs. Grade and volume come from saved ids only. A saved id that matches nothing
     * leaves that level unset, which also stops every level below it.
     */
    public void restoreSelections() {
        int id = PreferencesUtils.getInt(this, "book_subject_id", -1);
        // -1 (what clearSelectionFrom writes) and 0 both count as no saved subject, and then the
        // intent's subject id is tried instead.
        if (id > 0) {
            for (BookInfoOutput.Subject subject : bookInfo.list) {
                if (id == subject.subject_id) {
                    selectedSubject = subject;
                    break;
                }
            }
        } else if (subjectId > 0) {
            for (BookInfoOutput.Subject subject : bookInfo.list) {
                if (subjectId == subject.subject_id) {
                    selectedSubject = subject;
                    break;
                }
            }
        }

        int versionId = PreferencesUtils.getInt(this, "book_version_id", -1);
        // With no saved subject, look up the version from the child's subject/version pairs
        if (selectedSubject != null && id <= 0) {
            // Each pair's id is a subject id and its name holds a version id as text. With
            // selected subject 3 and a pair {id "3", name "12"}, versionId becomes 12, replacing
            // any saved version. Only the child whose cuid equals studentUid is searched, and the
            // loop stops after that child.
            List<ParentsLoginResponse.Children> parents = MainConstants.getParentInfo().getChildren();
            for (ParentsLoginResponse.Children parent : parents) {
                if (parent.cuid == studentUid) {
                    if (parent.subject_version_dict == null) {
                        break;
                    }
                    for (IdAndName as : parent.subject_version_dict) {
                        if (!TextUtils.isEmpty(as.id)
                                && TextUtils.equals(as.id, String.valueOf(selectedSubject.subject_id))) {
                            versionId = Integer.parseInt(as.name);
                            break;
                        }
                    }
                    break;
                }
            }
        }
        // A versionId of -1, or one absent from this subject's ver_list, leaves the version unset.
        if (selectedSubject != null && versionId > 0) {
            for (BookInfoOutput.Version version : selectedSubject.ver_list) {
                if (versionId == version.ver_id) {
                    selectedVersion = version;
                    break;
                }
            }
        }

        id = PreferencesUtils.getInt(this, "book_grade_id", -1);
        if (selectedVersion != null && id > 0) {
            for (BookInfoOutput.Grade grade : selectedVersion.grade_list) {
                if (id == grade.grade_id) {
                    selectedGrade = grade;
                    break;
                }
            }
        } else if (selectedVersion != null) {
        }

        id = PreferencesUtils.getInt(this, "book_volume_id", -1);
        if (selectedGrade != null && id > 0) {
            for (BookInfoOutput.Volume volume : selectedGrade.vol_list) {
                if (id == volume.vol_id) {
                    selectedVolume = volume;
                    break;
                }
            }
        } else if (selectedGrade != null) {
        }

        // Only set levels are written; labels of unset levels keep the text they already had.
        if (selectedSubject != null) {
            subjectView.setText(selectedSubject.subject_name);
        }
        if (selectedVersion != null) {
            versionView.setText(selectedVersion.ver_name);
        }
        if (selectedGrade != null) {
            gradeView.setText(selectedGrade.grade_name);
        }
        if (selectedVolume != null) {
            volumeView.setText(selectedVolume.vol_name);
        }
        updateStartButton();
    }

    /**
     * top is the level being chosen (0 subject to 3 volume, as in pickerType), and id is the
     * picked item's id. Re-picking the current value returns at once and keeps the levels below.
     * Otherwise the id is saved, the matching object is taken from the level above, and every
     * lower level is cleared. Example: with grade 2 and volume 7 chosen, picking version 5 saves
     * book_version_id=5 and resets grade and volume to null, -1 and blank text.
     */
    public void applySelection(int top, int id) {
        switch (top) {
            case 0:
                if (selectedSubject != null && selectedSubject.subject_id == id) {
                    return;
                }
                PreferencesUtils.putInt(this, "book_subject_id", id);
                for (BookInfoOutput.Subject subject : bookInfo.list) {
                    if (id == subject.subject_id) {
                        selectedSubject = subject;
                        break;
                    }
                }
                clearSelectionFrom(1);
                break;
            case 1:
                if (selectedVersion != null && selectedVersion.ver_id == id) {
                    return;
                }
                PreferencesUtils.putInt(this, "book_version_id", id);
                // selectedSubject is non-null here, because the version picker only opens once a
                // subject is set; the grade and volume cases rely on the same rule.
                for (BookInfoOutput.Version version : selectedSubject.ver_list) {
                    if (id == version.ver_id) {
                        selectedVersion = version;
                        break;
                    }
                }
                clearSelectionFrom(2);
                break;
            case 2:
                if (selectedGrade != null && selectedGrade.grade_id == id) {
                    return;
                }
                PreferencesUtils.putInt(this, "book_grade_id", id);
                for (BookInfoOutput.Grade grade : selectedVersion.grade_list) {
                    if (id == grade.grade_id) {
                        selectedGrade = grade;
                        break;
                    }
                }
                clearSelectionFrom(3);
                break;
            case 3:
                if (selectedVolume != null && selectedVolume.vol_id == id) {
                    return;
                }
                PreferencesUtils.putInt(this, "book_volume_id", id);
                for (BookInfoOutput.Volume volume : selectedGrade.vol_list) {
                    if (id == volume.vol_id) {
                        selectedVolume = volume;
                        break;
                    }
                }
                break;
        }

        // Labels are refreshed after the switch; cleared levels were already blanked by
        // clearSelectionFrom.
        if (selectedSubject != null) {
            subjectView.setText(selectedSubject.subject_name);
        }
        if (selectedVersion != null) {
            versionView.setText(selectedVersion.ver_name);
        }
        if (selectedGrade != null) {
            gradeView.setText(selectedGrade.grade_name);
        }
        if (selectedVolume != null) {
            volumeView.setText(selectedVolume.vol_name);
        }
    }

    /**
     * The cases have no break until volume, so control falls through: starting at level n resets n
     * and every level below it. clearSelectionFrom(2) clears grade and volume, and
     * clearSelectionFrom(0) clears all four. Each reset writes -1 to the saved key, nulls the
     * field and blanks its label.
     */
    public void clearSelectionFrom(int top) {
        switch (top) {
            case 0:
                PreferencesUtils.putInt(this, "book_subject_id", -1);
                selectedSubject = null;
                subjectView.setText("");
            case 1:
                PreferencesUtils.putInt(this, "book_version_id", -1);
                selectedVersion = null;
                versionView.setText("");
            case 2:
                PreferencesUtils.putInt(this, "book_grade_id", -1);
                selectedGrade = null;
                gradeView.setText("");
            case 3:
                PreferencesUtils.putInt(this, "book_volume_id", -1);
                selectedVolume = null;
                volumeView.setText("");
                break;
        }
    }

    /**
     * Lists the options of one picker and colours green the row whose id equals the saved id for
     * the current pickerType.
     */
    private class LessonOptionAdapter extends BaseAdapter {

        private List<IdAndName> options;
        private Context context;

        public LessonOptionAdapter(Context context, List<IdAndName> options) {
            this.context = context;
            // The caller's list is copied, so later changes to it do not reach the adapter.
            this.options = new ArrayList<IdAndName>();
            this.options.addAll(options);
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions; the click handler fetches the IdAndName through
            // getItemAtPosition instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the colour is set in both branches to overwrite any colour
            // left over from an earlier row.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_synchronize_lesson_sort, null);
            }

            IdAndName item = options.get(position);
            TextView nameView = (TextView) convertView.findViewById(R.id.name);
            nameView.setText(item.name);

            switch (pickerType) {
                case 0: {
                    int subjectId = PreferencesUtils.getInt(SynchronizeLessonActivity2.this, "book_subject_id");
                    // Ids are compared as strings, and a non-positive saved value, such as the -1
                    // written on clear, highlights no row.
                    if (subjectId > 0 && TextUtils.equals(item.id, String.valueOf(subjectId))) {
                        nameView.setTextColor(SynchronizeLessonActivity2.this.getResources().getColor(R.color.yjyx_green));
                    } else {
                        nameView.setTextColor(SynchronizeLessonActivity2.this.getResources().getColor(R.color.tab_text_color));
                    }
                    break;
                }
                case 1: {
                    int versionId = PreferencesUtils.getInt(SynchronizeLessonActivity2.this, "book_version_id");
                    if (versionId > 0 && TextUtils.equals(item.id, String.valueOf(versionId))) {
                        nameView.setTextColor(SynchronizeLessonActivity2.this.getResources().getColor(R.color.yjyx_green));
                    } else {
                        nameView.setTextColor(SynchronizeLessonActivity2.this.getResources().getColor(R.color.tab_text_color));
                    }
                    break;
                }
                case 2: {
                    int gradeId = PreferencesUtils.getInt(SynchronizeLessonActivity2.this, "book_grade_id");
                    if (gradeId > 0 && TextUtils.equals(item.id, String.valueOf(gradeId))) {
                        nameView.setTextColor(SynchronizeLessonActivity2.this.getResources().getColor(R.color.yjyx_green));
                    } else {
                        nameView.setTextColor(SynchronizeLessonActivity2.this.getResources().getColor(R.color.tab_text_color));
                    }
                    break;
                }
                case 3: {
                    int volumeId = PreferencesUtils.getInt(SynchronizeLessonActivity2.this, "book_volume_id");
                    if (volumeId > 0 && TextUtils.equals(item.id, String.valueOf(volumeId))) {
                        nameView.setTextColor(SynchronizeLessonActivity2.this.getResources().getColor(R.color.yjyx_green));
                    } else {
                        nameView.setTextColor(SynchronizeLessonActivity2.this.getResources().getColor(R.color.tab_text_color));
                    }
                    break;
                }
            }
            return convertView;
        }
    }
}
