/*
 * Lets a parent choose how they relate to a child and send that binding to the server. On startup
 * the child's avatar and name come from the AddChildInfo passed in the intent, and a four-column
 * grid is filled with relation choices fetched from the server. The user either taps a choice or
 * types a custom relation and confirms it. Grid taps, focus on the custom input and the confirm
 * button all write the shared relation and relationCode fields, and the bind button submits
 * whatever those fields hold at that moment. On success, the registration flow saves the login
 * details and opens the splash screen; otherwise the new child is appended to the cached parent
 * info and the screen finishes.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.R;
import edu.evbetra.library.AnswerLabels.UpdatePreferenceKeys;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.activity.SplashActivity;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.AddChildInfo;
import edu.evbetra.parents.model.FetchRelationInput;
import edu.evbetra.parents.model.RelationAndCode;
import edu.evbetra.parents.model.SubmitAddChildInfoInput;
import edu.evbetra.parents.model.SubmitChildInfo;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as the click listener for the confirm, cancel, bind and back views, and as the focus
 * listener for the custom relation input.
 */
public class BindChildActivity extends BaseActivity2 implements View.OnClickListener,View.OnFocusChangeListener{
    private int parentId;
    private String phoneNumber;

    private String from;
    private String userName;
    private String password;
    private String sessionId;

    private EditText relationInput;

    private AddChildInfo childInfo;
    private String relation;
    /**
     * relationCode starts as "-1" and relation starts null, so pressing bind before any choice
     * fails the emptiness check in submitBind and shows a prompt instead of submitting.
     */
    private String relationCode = "-1";
    private FetchRelationInput fetchRelationInput;

    private RelationAdapter relationAdapter;
    /**
     * Holds at most one entry, mapping code to label, for the grid item that is highlighted; it is
     * cleared when the custom input gains focus.
     */
    private Map<String,String> selectedRelations;

    /**
     * Created empty here and only filled in by onChildBound after a successful bind outside the
     * registration flow.
     */
    private ParentsLoginResponse.Children child;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_bind_child;
    }

    @Override
    protected void initData() {
        // The value "register" switches both the title in setHeader and what happens after a
        // successful bind.
        from = getIntent().getStringExtra("from");

        userName = getIntent().getStringExtra("user_name");
        password = getIntent().getStringExtra("psw");
        sessionId = getIntent().getStringExtra("sessionId");

        // Defaults to 0 when the extra is absent; it is sent as the pid of the bind request.
        parentId = getIntent().getIntExtra("pid",0);
        phoneNumber = getIntent().getStringExtra("phonenumber");
        childInfo = (AddChildInfo) getIntent().getSerializableExtra("FORWARD_DATA");
        fetchRelationInput = new FetchRelationInput();
        selectedRelations = new HashMap<>();

        child = new ParentsLoginResponse.Children();
    }

    /**
     * Reads childInfo, so it depends on initData having already run; setContentView calls it just
     * before the relation request.
     */
    private void initViews(){
        relationInput = (EditText) findViewById(R.id.input_relation);
        relationInput.setOnFocusChangeListener(this);
        Button confirmRelation = (Button) findViewById(R.id.button_confirm_relation);
        confirmRelation.setOnClickListener(this);

        SimpleDraweeView childAvatar = (SimpleDraweeView) findViewById(R.id.sd_avatar);
        if (!TextUtils.isEmpty(childInfo.avatar_url)){
            childAvatar.setImageURI(Uri.parse(childInfo.avatar_url));
        }
        TextView childNameTextView = (TextView) findViewById(R.id.tv_name);
        childNameTextView.setText(childInfo.realname);

        TextView cancel = (TextView) findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(this);
        TextView bind = (TextView) findViewById(R.id.tv_bind);
        bind.setOnClickListener(this);

        RecyclerView relationList = (RecyclerView) findViewById(R.id.rl_relation);
        // Four columns laid out vertically; the adapter starts with an empty list that
        // updateRelations later fills in place.
        relationList.setLayoutManager(new GridLayoutManager(this,4,RecyclerView.VERTICAL,false));
        List<List<String>> relations = new ArrayList<>();
        relationAdapter = new RelationAdapter(this,relations);
        relationList.setAdapter(relationAdapter);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.button_confirm_relation:
                confirmCustomRelation();
                break;
            case R.id.tv_cancel:
            // setHeader wires the header's back image to this listener, so it closes the screen
            // just as cancel does.
            case R.id.parent_title_back_img:
                finish();
                break;
            case R.id.tv_bind:
                // Passes the current field values: a server code from a grid tap, the code "99"
                // from confirmed custom text, or empty strings after the input gained focus.
                submitBind(relation, relationCode);
                break;
            default:
                break;
        }
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);

        TextView title = (TextView) findViewById(R.id.parent_title_content);

        if ("register".equals(from)) {
            //为学生注册
            title.setText(R.string.checkcode_head);
        } else {
            title.setText(R.string.parent_add_child);
        }

        ImageView backImage = (ImageView) findViewById(R.id.parent_title_back_img);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
    }

    @Override
    protected void setContentView() {
        initViews();
        fetchRelations(fetchRelationInput);
    }

    private class RelationAdapter extends RecyclerView.Adapter<RelationViewHolder>{
        private Context context;
        /**
         * Each inner list is read as [code, label]: index 0 keys selectedRelations and becomes
         * relationCode, and index 1 is displayed and becomes relation.
         */
        private List<List<String>> relations;//list:id,relation

        private RelationAdapter(Context context,List<List<String>> relations){
            this.context = context;
            this.relations = relations;
        }

        /**
         * A null list leaves the current items alone; otherwise the same backing list is cleared
         * and refilled, so the adapter keeps its reference.
         */
        private void updateRelations(List<List<String>> lists){
            if (lists != null){
                relations.clear();
                relations.addAll(lists);
                notifyDataSetChanged();
            }
        }

        @Override
        public RelationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_for_relation,parent,false);
            return new RelationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RelationViewHolder holder, int position) {
            final List<String> item = relations.get(position);
            if (item.size() >= 1){
                // The highlight depends only on whether this item's code is in selectedRelations,
                // so notifyDataSetChanged is enough to move it.
                if (selectedRelations.containsKey(item.get(0))){
                    holder.relationText.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_for_relation_checked));
                    holder.relationText.setTextColor(ContextCompat.getColor(context, R.color.white));
                }else{
                    holder.relationText.setTextColor(ContextCompat.getColor(context, R.color.knowledge_defalut));
                    holder.relationText.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_for_subject_item));
                }
                holder.relationText.setText(item.get(1));

                holder.relationText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Focus is cleared first; the focus-loss branch of onFocusChange does
                        // nothing, so the values set below stay in place.
                        relationInput.clearFocus();
                        ParentsUtils.hideKeyboard(BindChildActivity.this);
                        if (!selectedRelations.containsKey(item.get(0))){
                            // The map is cleared before the put, so only one relation is
                            // highlighted; tapping code "2" after "1" leaves just {"2": label} and
                            // redraws the grid.
                            selectedRelations.clear();
                            selectedRelations.put(item.get(0),item.get(1));
                            relationCode = item.get(0);
                            relation = item.get(1);
                            notifyDataSetChanged();
                        }else{
                            relationCode = item.get(0);
                            relation = item.get(1);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return relations == null ? 0 : relations.size();
        }
    }

    private class RelationViewHolder extends RecyclerView.ViewHolder{
        private TextView relationText;

        private RelationViewHolder(View itemView) {
            super(itemView);
            relationText = (TextView) itemView.findViewById(R.id.tv_relation);
        }
    }

    /**
     * Errors and completion are ignored, so a failed request leaves the grid empty with no
     * message.
     */
    private void fetchRelations(FetchRelationInput input){
        WebService.get().getRelationAndCode(input.toMap()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<RelationAndCode>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(RelationAndCode relationAndCode) {
                handleRelations(relationAndCode);
            }
        });
    }

    private void handleRelations(RelationAndCode relationAndCode){
        // Only retcode 0 updates the grid; any other code is dropped silently.
        if (relationAndCode.retcode == 0){
            relationAdapter.updateRelations(relationAndCode.retlist);
        }
    }

    /**
     * Gaining focus drops any grid selection and blanks both fields, so typed text counts only
     * after confirmCustomRelation; losing focus changes nothing.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        if (b){
            selectedRelations.clear();
            relationAdapter.notifyDataSetChanged();
            relationCode = "";
            relation = "";
        }
    }

    /**
     * Blank or whitespace-only text shows a prompt and leaves the fields unchanged; otherwise the
     * trimmed text becomes the relation with the fixed code "99".
     */
    private void confirmCustomRelation(){
        if (TextUtils.isEmpty(relationInput.getText().toString().trim())){
            ToastUtils.showToast(getApplicationContext(), R.string.parent_input_orther_relation);
        }else{
            // Focus is cleared before the fields are set; losing focus has no effect in
            // onFocusChange, so the values set here survive.
            relationInput.clearFocus();
            ParentsUtils.hideKeyboard(this);
            relation = relationInput.getText().toString().trim();
            relationCode = "99";
        }
    }

    /**
     * Both values must be non-empty. An empty pair, as after focusing the custom input without
     * confirming, shows a prompt and sends nothing.
     */
    private void submitBind(final String relation, String relationCode){
        if (!TextUtils.isEmpty(relation) && !TextUtils.isEmpty(relationCode)){
            SubmitAddChildInfoInput input = new SubmitAddChildInfoInput();
            // childInfo.id and parentId are converted to strings for the request map.
            input.cid = String.valueOf(childInfo.id);
            input.relationcode = relationCode;
            input.pid = String.valueOf(parentId);
            input.relation = relation;
            WebService.get().submitChildInfo(input.toMap()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SubmitChildInfo>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.showToast(getApplicationContext(),R.string.invitation_submit_error);
                }

                @Override
                public void onNext(SubmitChildInfo submitChildInfo) {
                    handleBindResult(submitChildInfo);
                }

                private void handleBindResult(SubmitChildInfo result) {
                    // A non-zero retcode shows the message the server returned; only 0 counts as
                    // bound.
                    if (result.getRetcode() != 0) {
                        ToastUtils.showToast(getApplicationContext(), result.getMsg());
                    } else {
                        onChildBound(result,relation);
                    }
                }
            });
        }else{
            ToastUtils.showToast(getApplicationContext(),R.string.please_confirm_call);
        }
    }

    /**
     * In the registration flow, the username, password and session id from the intent are written
     * to preferences and the splash screen is started; this activity is not finished here.
     */
    private void onChildBound(SubmitChildInfo result, String relation) {
        if ("register".equals(from)) {
            PreferencesUtils.putString(getApplicationContext(), UpdatePreferenceKeys.USER_NAME, userName);
            PreferencesUtils.putString(getApplicationContext(), UpdatePreferenceKeys.PASSWORD, password);
            PreferencesUtils.putString(getApplicationContext(), UpdatePreferenceKeys.SESSION_ID,sessionId);
            startActivity(new Intent(this, SplashActivity.class));
        } else {
            // The record is assembled from the chosen relation, the server result (uid, avatar,
            // grade, class name, school id), the intent's childInfo (name, id, school, grade and
            // class ids) and the phone number extra.
            child.setRelation(relation);
            child.cuid = result.cuid;
            child.setChildavatar(result.childavatar);
            child.setName(childInfo.realname);
            child.setCid(childInfo.id);
            child.grade_name = result.grade_name;
            child.class_name = result.school_class_name;
            child.school_name = childInfo.schoolname;
            child.gradeid = childInfo.gradeid;
            child.classid = childInfo.classid;
            child.phonenumber = phoneNumber;
            child.sid = result.shcool_id;

            ParentsLoginResponse parentInfo = MainConstants.getParentInfo();
            // Appends to the list held by the parent info in MainConstants, so other readers of
            // that list see the new child without reloading.
            parentInfo.getChildren().add(child);
            Toast.makeText(getApplicationContext(), R.string.parent_add_child_success, Toast.LENGTH_SHORT).show();
            // Result code 1 tells the caller that a child was added.
            setResult(1);
            finish();
        }
    }

}
