/*
 * Second step of adding a child: it shows relation choices in a five-column grid, lets the parent
 * pick one or type a custom relation, and submits it for the child cid received in the intent.
 * initData starts loadRelations, which fills relationList from the server and appends the
 * localized "other" entry. The adapter holds that same list object, so refresh only has to notify.
 * Grid clicks set the shared relation, selectedIndex and selectedRelations fields, which onClick
 * reads on confirm. A successful submit stores the child in the cached parent info and finishes
 * with result code 2.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import edu.evbetra.R;
import edu.evbetra.library.view.InnerGridView;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.RelationListInfo;
import edu.evbetra.parents.model.SubmitAddChildInfoInput;
import edu.evbetra.parents.model.SubmitChildInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddChildForSetRelationActivity extends BaseActivity2 implements View.OnClickListener {
    private int cid;
    private String phoneNumber;
    private View otherRelationView;
    private EditText relationInput;
    private Button confirmRelationButton;
    private InnerGridView relationGrid;
    private String childName;
    private String relation;
    private ParentsLoginResponse.Children child;
    /**
     * Relation code sent on submit. It holds the grid position of the chosen entry, or 99 when the
     * last entry is chosen, and stays -1 until a cell is checked.
     */
    private int selectedIndex = -1;
    /**
     * Holds at most one entry, mapping position to text, for the checked cell; getView checks each
     * cell whose position is a key.
     */
    private Map<Integer, String> selectedRelations = new HashMap<>();
    private RelationAdapter relationAdapter;
    /**
     * Server relations in key order, followed by one trailing "other" entry; the same list object
     * is handed to RelationAdapter.
     */
    private List<String> relationList = new ArrayList<>();
    private Button confirmButton;

    private void loadRelations() {
        WebService.ParentService webService = WebService.get();
        webService.getRelationList("relationlist").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<RelationListInfo>() {
            @Override
            public void onCompleted() {
            }
            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.parent_fetch_relation_filed, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onNext(RelationListInfo info) {
                handleRelations(info);
            }

            // The progress dialog is dismissed before parsing. The relations map is read by string
            // keys "0" up to size minus one, so keys "0","1","2" yield three entries plus "other",
            // four in all. Any exception while parsing is printed, and the grid is still refreshed
            // with whatever entries were added.
            private void handleRelations(RelationListInfo info) {
                dismissProgressDialog();
                if (info.retcode != 0) {
                    Toast.makeText(getApplicationContext(), R.string.parent_fetch_relation_filed, Toast.LENGTH_SHORT).show();
                }
                try {
                    Map relations = (Map) info.data.relations;
                    for (int i = 0; i < relations.size(); ++i) {
                        relationList.add((String) relations.get(String.valueOf(i)));
                    }
                    String other = getString(R.string.orther);
                    relationList.add(other);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                relationAdapter.refresh();
            }
        });
    }

    /**
     * relationCode is selectedIndex from the grid and relation is the chosen or typed text. On a
     * nonzero retcode the server's msg is shown and the screen stays open.
     */
    private void submitRelation(final String relation, int relationCode) {
        SubmitAddChildInfoInput input = new SubmitAddChildInfoInput();
        input.cid = String.valueOf(cid);
        input.relationcode = String.valueOf(relationCode);
        input.pid = String.valueOf(MainConstants.getParentInfo().getPid());
        input.relation = relation;
        WebService.ParentService webService = WebService.get();
        webService.submitChildInfo(input.toMap()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SubmitChildInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getApplicationContext(), R.string.invitation_submit_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(SubmitChildInfo info) {
                handleSubmitResult(info);
            }

            private void handleSubmitResult(SubmitChildInfo info) {
                if (info.getRetcode() != 0) {
                    Toast.makeText(getApplicationContext(), info.getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    // The Children object created in initData is filled from the submitted values
                    // and the response, then appended to the children list of
                    // MainConstants.getParentInfo().
                    child.setRelation(relation);
                    child.cuid = info.cuid;
                    child.setChildavatar(info.childavatar);
                    child.setName(childName);
                    child.setCid(cid);
                    child.grade_name = info.grade_name;
                    child.class_name = info.school_class_name;
                    child.phonenumber = phoneNumber;
                    MainConstants.getParentInfo().getChildren().add(child);

                    Toast.makeText(getApplicationContext(), R.string.parent_add_child_success, Toast.LENGTH_SHORT).show();
                    setResult(2);
                    finish();
                }
            }
        });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.parent_activity_set_relation;
    }

    /**
     * cid defaults to -1 when the extra is absent. AddChildActivity puts no "phonenumber" extra,
     * so when started from there phoneNumber is null.
     */
    @Override
    protected void initData() {
        cid = getIntent().getIntExtra("cid", -1);
        childName = getIntent().getStringExtra("name");
        phoneNumber = getIntent().getStringExtra("phonenumber");
        child = new ParentsLoginResponse.Children();
        loadRelations();
        showProgressDialog(R.string.loading);
    }

    @Override
    public void onClick(View view) {
        // The typed text is read for both buttons before the switch. It is trimmed, so input made
        // only of whitespace counts as empty.
        String orther = relationInput.getText().toString().trim();
        switch (view.getId()) {
            case R.id.button_confirm_relation:
                if (!TextUtils.isEmpty(orther)) {
                    // Replaces the last entry, the "other" placeholder, with the typed text, so
                    // the grid keeps its size. otherRelationView is only made visible by checking
                    // the last cell, so selectedIndex is already 99 here.
                    relationList.remove(relationList.size() - 1);
                    relationList.add(orther);
                    relationAdapter.refresh();
                    relation = orther;
                    otherRelationView.setVisibility(View.GONE);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.relation_blank, Toast.LENGTH_SHORT).show();
                    relationInput.requestFocus();
                }
                break;
            case R.id.confirm:
                // Submission needs a relation that is neither empty nor the untouched "other"
                // text, so picking the last cell requires typing and confirming a custom relation
                // first.
                if (TextUtils.isEmpty(relation) || (relation.equals(getResources().getString(R.string.orther)))) {
                    Toast.makeText(getApplicationContext(), R.string.relation_blank, Toast.LENGTH_SHORT).show();
                } else {
                    submitRelation(relation, selectedIndex);
                }
                break;
        }
    }

    @Override
    protected void setContentView() {
        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        relationInput = (EditText) findViewById(R.id.input_relation);
        confirmRelationButton = (Button) findViewById(R.id.button_confirm_relation);
        confirmRelationButton.setOnClickListener(this);
        otherRelationView = findViewById(R.id.orther_relation);
        relationGrid = (InnerGridView) findViewById(R.id.relation_list);
        // The adapter's list is empty until loadRelations delivers its result.
        relationGrid.setNumColumns(5);
        relationAdapter = new RelationAdapter(getApplicationContext(), relationList);
        relationGrid.setAdapter(relationAdapter);
    }

    @Override
    protected void setHeader() {
        int leftImageViewId = R.id.parent_title_back_img;
        findViewById(leftImageViewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        int rightImageViewId = R.id.parent_title_confirm;
        findViewById(rightImageViewId).setVisibility(View.INVISIBLE);

        TextView titleView = (TextView) findViewById(R.id.parent_title_content);
        titleView.setText(R.string.parent_add_child);
    }

    /**
     * Draws each relation as a CheckBox cell and keeps the choice single through the activity's
     * selectedRelations map.
     */
    private class RelationAdapter extends BaseAdapter {
        private List<String> relations;
        private Context context;

        public RelationAdapter(Context context, List<String> relations) {
            this.context = context;
            this.relations = relations;
        }

        public void refresh() {
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // relations is the activity's relationList, so this size changes as relations load or
            // as the custom entry replaces the placeholder.
            return relations == null ? 0 : relations.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            RelationViewHolder viewHolder;
            if (view == null) {
                viewHolder = new RelationViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_parent_relation, null);
                viewHolder.checkBox = (CheckBox) view.findViewById(R.id.relation_tv);
                view.setTag(viewHolder);
            } else {
                viewHolder = (RelationViewHolder) view.getTag();
            }
            // The checked state comes from selectedRelations rather than from the recycled view,
            // so a reused cell does not keep a previous check.
            viewHolder.checkBox.setText(relations.get(position));
            if (selectedRelations.containsKey(position)) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            final RelationViewHolder holder = viewHolder;
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // Checking a cell clears any other selection, stores this one and redraws the
                    // grid so the other cells uncheck. With four entries, checking position 3
                    // shows the custom input and sets selectedIndex to 99, while checking position
                    // 1 hides it and sets selectedIndex to 1. Unchecking only clears relation;
                    // selectedIndex and the map keep their values.
                    if (holder.checkBox.isChecked()) {
                        selectedRelations.clear();
                        selectedRelations.put(position, relations.get(position));
                        relation = relations.get(position);
                        // The size check keeps a list with a single entry from treating that entry
                        // as the custom slot.
                        if ((relations.size() > 1) && (position == (relations.size() - 1))) {
                            otherRelationView.setVisibility(View.VISIBLE);
                            selectedIndex = 99;
                        } else {
                            otherRelationView.setVisibility(View.GONE);
                            selectedIndex = position;
                        }
                        notifyDataSetChanged();
                    } else {
                        relation = "";
                    }
                }
            });
            return view;
        }

        private class RelationViewHolder {
            public CheckBox checkBox;
        }
    }
}
