/*
 * Lets a parent choose a textbook by picking subject, version, grade and volume in order, then
 * opens ParentLessonTreeActivity for that book. The book tree comes from one WebService request
 * made when the views are set up. A four-cell grid (OptionAdapter) shows each level. Tapping a
 * cell fills a drop-down list (SubOptionAdapter) with the choices under the level above it.
 * Picking an entry stores its id in preferences, updates the shared selected* fields and clears
 * every lower level, so the chain stays consistent. The begin button is enabled only while all
 * four levels are chosen.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.BookInfoOutput;
import edu.evbetra.parents.model.BookInfoOutput.Grade;
import edu.evbetra.parents.model.BookInfoOutput.Subject;
import edu.evbetra.parents.model.BookInfoOutput.Version;
import edu.evbetra.parents.model.BookInfoOutput.Volume;
import edu.evbetra.parents.model.FetchBookInfoInput;
import edu.evbetra.parents.model.IdAndName;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/***
 * 同步学习
 */
public class SynchronizeLessonActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Enabled only while all four levels are selected; updateBeginButton switches its clickability
     * and background together.
     */
    private Button beginButton;

    private GridView optionsGroup;
    private OptionAdapter optionAdapter;

    private ListView subList;
    private SubOptionAdapter subAdapter;
    /**
     * True while the drop-down list is open; a second tap on any grid cell closes the list instead
     * of switching it.
     */
    private boolean subListShown = false;
    /**
     * Grid position whose choices the drop-down holds: 0 subject, 1 version, 2 grade, 3 volume.
     * SubOptionAdapter and applySelection both read it.
     */
    private int optionType;

    /**
     * Built empty in initData and sent as request parameters through toMap.
     */
    private FetchBookInfoInput fetchInput;
    /**
     * Stays null until the first successful response; every choice list is read from its subject
     * tree.
     */
    private BookInfoOutput bookInfo;

    /**
     * Each lower selection is taken from the list of the one above it, and resetFrom clears the
     * lower ones whenever a higher one changes.
     */
    private Subject selectedSubject;
    private Version selectedVersion;
    private Grade selectedGrade;
    private Volume selectedVolume;

    /**
     * Both come from the launching intent and default to 0; subjectId is used only when no subject
     * id is saved in preferences.
     */
    private long suid;
    private long subjectId;

    /**
     * Changes the button only when its state must flip. So a button already disabled with the grey
     * background is not redrawn on every selection.
     */
    private void updateBeginButton() {
        if (selectedSubject == null || selectedVersion == null || selectedGrade == null || selectedVolume == null) {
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
     * Shows a progress dialog, runs the request on the IO scheduler and handles the result on the
     * main thread. Each outcome, success, server failure or error, dismisses the dialog.
     */
    private void fetchBookInfo(FetchBookInfoInput input) {
        showProgressDialog(R.string.loading);
        WebService.get()
            .getBookInfo(input.toMap())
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
                    // A non-zero retcode is a server-side failure. Options are left unbuilt, so
                    // the grid stays empty.
                    if (output.retcode != 0) {
                        ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                    } else {
                        // bookInfo must be set before initOptions, because initOptions walks
                        // bookInfo.list to restore saved choices.
                        bookInfo = output;

                        optionAdapter.initOptions();
                        optionAdapter.notifyDataSetChanged();

                        // Restored choices may already make all four levels complete, so the
                        // button may become enabled right away.
                        updateBeginButton();
                    }
                }
            });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_synchronize_lesson;
    }

    @Override
    protected void initData() {
        // A missing suid falls back to 0 and is still forwarded to the next screen as-is.
        suid = getIntent().getLongExtra("suid", 0);
        subjectId = getIntent().getLongExtra("subject_id", 0L);

        fetchInput = new FetchBookInfoInput();
    }

    /**
     * Only the begin button is handled. It runs only while the button is clickable, when
     * updateBeginButton has seen all four selections set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.begin_learning:
                Intent intent = new Intent(this, ParentLessonTreeActivity.class);
                // subject_id is passed in its field type, while the version, grade and volume ids
                // are turned into strings first, so the receiver must read them with matching
                // getters.
                intent.putExtra("subject_id", selectedSubject.subject_id);
                intent.putExtra("ver_id", String.valueOf(selectedVersion.ver_id));
                intent.putExtra("grade_id", String.valueOf(selectedGrade.grade_id));
                intent.putExtra("vol_id", String.valueOf(selectedVolume.vol_id));
                intent.putExtra("suid", suid);
                intent.putExtra("versionName", selectedVersion.ver_name);
                startActivity(intent);
                break;
        }
    }

    /**
     * Wires both adapters and starts the book request; the grid stays empty until that request
     * succeeds.
     */
    @Override
    protected void setContentView() {
        beginButton = (Button) findViewById(R.id.begin_learning);

        optionsGroup = (GridView) findViewById(R.id.options_group);
        optionAdapter = new OptionAdapter(getApplicationContext());
        optionsGroup.setAdapter(optionAdapter);
        // Builds the drop-down entries for the tapped level from the current selection one level
        // up. If that upper level is unset, it shows a warning and leaves the list empty.
        optionsGroup.setOnItemClickListener((parent, view, position, id) -> {
            List<IdAndName> easyArrayList = new ArrayList<>();

            // Each case turns the numeric ids into strings inside IdAndName. The sub-list click
            // later parses them back with Integer.valueOf.
            switch (position) {
                case 0: {
                    for (BookInfoOutput.Subject s : bookInfo.list) {
                        IdAndName idAndName = new IdAndName();
                        idAndName.id = String.valueOf(s.subject_id);
                        idAndName.name = s.subject_name;
                        easyArrayList.add(idAndName);
                    }
                    break;
                }
                case 1: {
                    if (selectedSubject != null) {
                        for (Version v : selectedSubject.ver_list) {
                            IdAndName idAndName = new IdAndName();
                            idAndName.id = String.valueOf(v.ver_id);
                            idAndName.name = v.ver_name;
                            easyArrayList.add(idAndName);
                        }
                    } else {
                        ToastUtils.showToast(SynchronizeLessonActivity.this, R.string.warn_select_subject);
                    }
                    break;
                }
                case 2: {
                    if (selectedVersion != null) {
                        for (Grade g : selectedVersion.grade_list) {
                            IdAndName idAndName = new IdAndName();
                            idAndName.id = String.valueOf(g.grade_id);
                            idAndName.name = g.grade_name;
                            easyArrayList.add(idAndName);
                        }
                    } else {
                        ToastUtils.showToast(SynchronizeLessonActivity.this, R.string.warn_select_version);
                    }
                    break;
                }
                case 3: {
                    if (selectedGrade != null) {
                        for (Volume v : selectedGrade.vol_list) {
                            IdAndName idAndName = new IdAndName();
                            idAndName.id = String.valueOf(v.vol_id);
                            idAndName.name = v.vol_name;
                            easyArrayList.add(idAndName);
                        }
                    } else {
                        ToastUtils.showToast(SynchronizeLessonActivity.this, R.string.warn_select_grade);
                    }
                    break;
                }
            }

            // An empty list, caused by a missing upper selection or a level with no entries,
            // leaves the drop-down and button untouched.
            if (easyArrayList.size() > 0) {
                // Both visibilities are chosen from the old flag before it flips. Opening shows
                // the list and hides the button; closing does the reverse.
                subList.setVisibility(subListShown ? View.GONE : View.VISIBLE);
                beginButton.setVisibility(subListShown ? View.VISIBLE : View.INVISIBLE);
                if (!subListShown) {
                    subListShown = true;

                    // optionType is recorded only on opening, so a tap that closes the list does
                    // not change which level a later pick applies to.
                    optionType = position;
                    optionAdapter.selectOption(position);
                    subAdapter.setItems(easyArrayList);
                } else {
                    // Closing via a grid tap leaves the open cell highlighted until the next
                    // applySelection or resetFrom clears the flags.
                    subListShown = false;
                }
            }

        });

        subList = (ListView) findViewById(R.id.options_sub_list);
        subAdapter = new SubOptionAdapter();
        subList.setAdapter(subAdapter);
        // Picking an entry closes the list, applies the id to the level in optionType and
        // re-evaluates the begin button.
        subList.setOnItemClickListener((parent, view, position, id) -> {
            subListShown = false;

            IdAndName idAndName = (IdAndName) subAdapter.getItem(position);
            // Example: with optionType 2 and an entry whose id is "7", grade 7 is stored under
            // book_grade_id and the volume level is cleared.
            optionAdapter.applySelection(optionType, Integer.valueOf(idAndName.id));

            subList.setVisibility(View.GONE);
            beginButton.setVisibility(View.VISIBLE);

            updateBeginButton();
        });

        // Setting a click listener makes a View clickable, so the updateBeginButton call that
        // follows is what disables the button until a full selection exists.
        beginButton.setOnClickListener(this);

        updateBeginButton();
        // Started after both adapters exist, because the response callback fills optionAdapter.
        fetchBookInfo(fetchInput);
    }

    /**
     * Hides the confirm and back views of the shared title bar and uses the back image to close
     * the screen.
     */
    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        TextView titleContent = (TextView) findViewById(R.id.parent_title_content);
        titleContent.setText(R.string.parent_yj_lesson);
        ImageView titleBackImg = (ImageView) findViewById(R.id.parent_title_back_img);
        titleBackImg.setVisibility(View.VISIBLE);
        titleBackImg.setOnClickListener(v -> finish());
    }

    /**
     * Holds the four level cells in fixed order: subject, version, grade, volume. Positions 0 to 3
     * are used as indexes throughout.
     */
    private class OptionAdapter extends BaseAdapter {

        private Context context;
        private List<OptionItem> options;

        public OptionAdapter(Context context) {
            this.context = context;
            this.options = new ArrayList();
        }

        /**
         * label is the placeholder caption; value and id hold the chosen entry, with value empty
         * meaning unset; selected means this cell's drop-down is open.
         */
        private class OptionItem {
            public int selectedIcon;
            public int unselectedIcon;
            public String label;

            public String value;
            public long id;
            boolean selected;
        }

        private class ViewHolder {
            public ImageView icon;
            public TextView label;
            public ImageView flag;
            public ImageView line;
        }

        /**
         * Appends the four cells and restores saved ids from preferences, level by level. A level
         * is restored only if the level above was restored and its saved id still exists in the
         * new tree.
         */
        public void initOptions() {
            OptionItem subjectOption = new OptionItem();
            subjectOption.selectedIcon = R.drawable.book_version_selected;
            subjectOption.unselectedIcon = R.drawable.book_version_unselect;
            subjectOption.label = context.getString(R.string.subject);

            // A saved subject id above 0 wins over the intent's subject_id. If it is saved but
            // missing from the tree, the intent id is not tried.
            int subjectId = PreferencesUtils.getInt(context, "book_subject_id", -1);
            if (subjectId > 0) {
                for (Subject subject : bookInfo.list) {
                    if (subjectId == subject.subject_id) {
                        subjectOption.id = subject.subject_id;
                        subjectOption.value = subject.subject_name;
                        selectedSubject = subject;
                        break;
                    }
                }
            } else if (SynchronizeLessonActivity.this.subjectId > 0) {
                // fall back to the subject passed in the intent
                for (Subject subject : bookInfo.list) {
                    if (SynchronizeLessonActivity.this.subjectId == subject.subject_id) {
                        subjectOption.id = subject.subject_id;
                        subjectOption.value = subject.subject_name;
                        selectedSubject = subject;
                        break;
                    }
                }
            }
            options.add(subjectOption);

            OptionItem versionOption = new OptionItem();
            versionOption.selectedIcon = R.drawable.book_subject_selected;
            versionOption.unselectedIcon = R.drawable.book_subject_unselect;
            versionOption.label = context.getString(R.string.version);

            // Example: saved version 3 but no subject found, so the check fails. Version, grade
            // and volume stay blank even if their ids are saved.
            int versionId = PreferencesUtils.getInt(context, "book_version_id", -1);
            if (selectedSubject != null && versionId > 0) {
                for (Version version : selectedSubject.ver_list) {
                    if (versionId == version.ver_id) {
                        versionOption.id = version.ver_id;
                        versionOption.value = version.ver_name;
                        selectedVersion = version;
                        break;
                    }
                }
            }
            options.add(versionOption);

            OptionItem gradeOption = new OptionItem();
            gradeOption.selectedIcon = R.drawable.book_grade_selected;
            gradeOption.unselectedIcon = R.drawable.book_grade_unselect;
            gradeOption.label = context.getString(R.string.grade);

            int gradeId = PreferencesUtils.getInt(context, "book_grade_id", -1);
            if (selectedVersion != null && gradeId > 0) {
                for (Grade grade : selectedVersion.grade_list) {
                    if (gradeId == grade.grade_id) {
                        gradeOption.id = grade.grade_id;
                        gradeOption.value = grade.grade_name;
                        selectedGrade = grade;
                        break;
                    }
                }
            }
            options.add(gradeOption);

            OptionItem volumeOption = new OptionItem();
            volumeOption.selectedIcon = R.drawable.book_part_selected;
            volumeOption.unselectedIcon = R.drawable.book_part_unselect;
            volumeOption.label = context.getString(R.string.part);

            int volumeId = PreferencesUtils.getInt(context, "book_volume_id", -1);
            if (selectedGrade != null && volumeId > 0) {
                for (Volume volume : selectedGrade.vol_list) {
                    if (volumeId == volume.vol_id) {
                        volumeOption.id = volume.vol_id;
                        volumeOption.value = volume.vol_name;
                        selectedVolume = volume;
                        break;
                    }
                }
            }
            options.add(volumeOption);
        }

        /**
         * Marks only the cell at position as open and redraws the grid, so getView shows its
         * highlight and underline.
         */
        public void selectOption(int position) {
            for (int i = 0; i < options.size(); ++i) {
                if (i == position) {
                    options.get(i).selected = true;
                } else {
                    options.get(i).selected = false;
                }
            }

            options.get(position).selected = true;
            notifyDataSetChanged();
        }

        /**
         * Saves id under the level's preference key and copies the matching entry's name and id
         * into the cell. It sets the shared selection, then clears all lower levels so no stale
         * choice outlives a changed parent.
         */
        public void applySelection(int type, int id) {
            switch (type) {
                case 0: {
                    PreferencesUtils.putInt(context, "book_subject_id", id);
                    for (Subject subject : bookInfo.list) {
                        if (id == subject.subject_id) {
                            options.get(type).value = subject.subject_name;
                            options.get(type).id = subject.subject_id;

                            selectedSubject = subject;
                            break;
                        }
                    }
                    // Clears version, grade and volume through resetFrom's fall-through.
                    resetFrom(1);
                    break;
                }
                case 1: {
                    PreferencesUtils.putInt(context, "book_version_id", id);
                    // Reads selectedSubject, which was set by an earlier subject pick or by the
                    // restore in initOptions.
                    for (Version version : selectedSubject.ver_list) {
                        if (id == version.ver_id) {
                            options.get(type).value = version.ver_name;
                            options.get(type).id = version.ver_id;

                            selectedVersion = version;
                            break;
                        }
                    }
                    resetFrom(2);
                    break;
                }
                case 2: {
                    PreferencesUtils.putInt(context, "book_grade_id", id);
                    for (Grade grade : selectedVersion.grade_list) {
                        if (id == grade.grade_id) {
                            options.get(type).value = grade.grade_name;
                            options.get(type).id = grade.grade_id;

                            selectedGrade = grade;
                            break;
                        }
                    }
                    resetFrom(3);
                    break;
                }
                case 3: {
                    PreferencesUtils.putInt(context, "book_volume_id", id);
                    for (Volume volume : selectedGrade.vol_list) {
                        if (id == volume.vol_id) {
                            options.get(type).value = volume.vol_name;
                            options.get(type).id = volume.vol_id;

                            selectedVolume = volume;
                            break;
                        }
                    }
                    break;
                }
            }

            // After a pick no cell counts as open, so the grid drops the open highlight from every
            // cell.
            for (int i = 0; i < options.size(); ++i) {
                options.get(i).selected = false;
            }

            notifyDataSetChanged();
        }

        /**
         * The cases fall through on purpose: entering at type runs every case below it up to the
         * break in case 3. resetFrom(1) clears version, grade and volume. It writes -1 to each
         * cleared key and nulls the matching selection.
         */
        public void resetFrom(int type) {
            switch (type) {
                case 0: {
                    options.get(0).value = "";
                    options.get(0).id = -1;
                    PreferencesUtils.putInt(context, "book_subject_id", -1);
                    selectedSubject = null;
                }
                case 1: {
                    options.get(1).value = "";
                    options.get(1).id = -1;
                    PreferencesUtils.putInt(context, "book_version_id", -1);
                    selectedVersion = null;
                }
                case 2: {
                    options.get(2).value = "";
                    options.get(2).id = -1;
                    PreferencesUtils.putInt(context, "book_grade_id", -1);
                    selectedGrade = null;
                }
                case 3: {
                    options.get(3).value = "";
                    options.get(3).id = -1;
                    PreferencesUtils.putInt(context, "book_volume_id", -1);
                    selectedVolume = null;
                    break;
                }
            }

            // The drop-down is closed after any reset, so open flags are cleared too.
            for (int i = 0; i < options.size(); ++i) {
                options.get(i).selected = false;
            }
            notifyDataSetChanged();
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
            return position;
        }

        /**
         * Reuses rows through a ViewHolder kept in the tag. The text shows the chosen name, or the
         * placeholder label when unset.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.parent_item_book_option, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.book_icon);
                holder.label = (TextView) convertView.findViewById(R.id.book_type);
                holder.flag = (ImageView) convertView.findViewById(R.id.book_flag);
                holder.line = (ImageView) convertView.findViewById(R.id.book_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            OptionItem item = options.get(position);

            // The local selected means a value is chosen; it differs from item.selected, which
            // means the drop-down is open.
            boolean selected = false;
            if (!TextUtils.isEmpty(item.value)) {
                selected = true;
            }
            holder.label.setText(selected ? item.value : item.label);
            // Green text with the selected icon marks a chosen, closed cell. Unset or open cells
            // get black text and the unselected icon.
            if (!selected || item.selected) {
                holder.label.setTextColor(context.getResources().getColor(R.color.yjyx_black));
                holder.icon.setBackgroundResource(item.unselectedIcon);
            } else {
                holder.label.setTextColor(context.getResources().getColor(R.color.yjyx_green));
                holder.icon.setBackgroundResource(item.selectedIcon);
            }

            // An open cell's text is set to green here, overriding the black set above, and it
            // gets the blue flag.
            if (item.selected) {
                holder.flag.setBackgroundResource(R.drawable.student_book_collect_blue);
                holder.label.setTextColor(context.getResources().getColor(R.color.yjyx_green));
            } else if (selected) {
                holder.flag.setBackgroundResource(R.drawable.parent_book_expland_selected);
            } else {
                holder.flag.setBackgroundResource(R.drawable.parent_book_expland);
            }

            // The underline needs both the open flag and a visible list, so a cell left marked
            // open after the list closes shows no line.
            if (item.selected && subList.getVisibility() == View.VISIBLE) {
                holder.line.setVisibility(View.VISIBLE);
            } else {
                holder.line.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Backs the drop-down with IdAndName entries for the level in optionType.
     */
    private class SubOptionAdapter extends BaseAdapter {

        private List<IdAndName> items;

        SubOptionAdapter() {
            items = new ArrayList<>();
        }

        /**
         * Copies the entries into its own list, so the caller's list is not kept.
         */
        public void setItems(List<IdAndName> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each row shows the entry name. It is green when its id matches the id saved for the
         * current level in preferences.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_textview_list, null);
                textView = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }

            // The saved id is looked up on every row draw, so after a pick or reset the colours
            // follow the new preference value.
            int id = -1;
            switch (optionType) {
                case 0: {
                    id = PreferencesUtils.getInt(SynchronizeLessonActivity.this, "book_subject_id");
                    break;
                }
                case 1:{
                    id = PreferencesUtils.getInt(SynchronizeLessonActivity.this, "book_version_id");
                    break;
                }
                case 2:{
                    id = PreferencesUtils.getInt(SynchronizeLessonActivity.this, "book_grade_id");
                    break;
                }
                case 3:{
                    id = PreferencesUtils.getInt(SynchronizeLessonActivity.this, "book_volume_id");
                    break;
                }
            }

            IdAndName idAndName = items.get(position);
            textView.setText(idAndName.name);
            // Ids at or below 0, including the -1 written by resetFrom, never highlight a row.
            // Example: book_version_id 5 colours only the row whose id is "5".
            if (id > 0 && TextUtils.equals(idAndName.id, String.valueOf(id))) {
                textView.setTextColor(getResources().getColor(R.color.yjyx_green));
            } else {
                textView.setTextColor(getResources().getColor(R.color.yjyx_black));
            }

            return convertView;
        }
    }
}
