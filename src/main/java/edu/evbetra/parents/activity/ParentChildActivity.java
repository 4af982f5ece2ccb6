/*
 * Shows the signed-in parent's children in a list and lets the parent bind a new child, unbind
 * selected children, and change a child's avatar. The list comes from the parent info held by
 * MainConstants, and the header button switches editMode, which shows the row check marks and
 * turns the bottom button from "add" into "remove". Adding runs phone popup, then the addChild
 * request, then BindChildActivity, whose result code 1 triggers a refresh and a pending-task
 * check. The avatar path runs icon tap, permissions, gallery or camera, crop, a local JPEG, an
 * upload token, a Qiniu upload, then a server update; iconPath and selectedChildIndex carry state
 * across those asynchronous steps.
 */
package edu.evbetra.parents.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qiniu.android.storage.UploadManager;

import edu.evbetra.R;
import edu.evbetra.library.permission.CheckPermission;
import edu.evbetra.library.permission.PermissionRequestUtil;
import edu.evbetra.library.utils.ImagePickerProvider;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.AddChildInfo;
import edu.evbetra.parents.model.CheckChildByPhoneInput;
import edu.evbetra.parents.model.DeleteBatchChildInput;
import edu.evbetra.parents.model.FetchWaitCheckTaskInput;
import edu.evbetra.parents.model.ParentModifyChildIconInput;
import edu.evbetra.parents.model.QiNiuTokenInput;
import edu.evbetra.parents.model.WaitCheckTaskInfo;
import edu.evbetra.parents.model.common.QiNiuToken;
import edu.evbetra.parents.model.common.StatusCode;
import edu.evbetra.parents.view.dialog.ItemPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的孩子 添加、删除、孩子列表
 */
public class ParentChildActivity extends BaseActivity2 implements
        View.OnClickListener {
    /**
     * Parent id, set in initData, sent when binding a child and when changing an avatar.
     */
    private long pid;
    /**
     * Recreated on each showAddChildPopup; openBindChild dismisses it once BindChildActivity is
     * launched.
     */
    private PopupWindow addChildPopup;
    private PopupWindow removeChildPopup;
    /**
     * Belongs to the latest add-child popup; checkChildByPhone and openBindChild read it after the
     * request returns.
     */
    private EditText phoneInput;
    /**
     * Hint view in the add-child popup, made visible when the phone lookup fails or returns a
     * non-zero retcode.
     */
    private TextView promptView;
    /**
     * Reused for every lookup; only phonenumber is overwritten before each request.
     */
    private CheckChildByPhoneInput checkChildInput;
    /**
     * Reused for every delete; pid is set once in initData and cids before each request.
     */
    private DeleteBatchChildInput deleteChildInput;
    private ChildListAdapter childAdapter;
    private TextView addChildButton;
    private TextView editButton;
    private ItemPopupWindow avatarDialog;
    /**
     * The four request codes route results in onActivityResult; each must stay distinct or two
     * flows would share a branch.
     */
    private final int pickRequestCode = 4;
    private final int captureRequestCode = 5;
    private final int cropRequestCode = 6;
    private final int BIND_CHILD_REQUEST_CODE = 0;
    /**
     * Absolute path of the last cropped avatar written to external storage; uploadAvatar skips the
     * upload while it is empty.
     */
    private String iconPath;
    /**
     * Adapter position of the row whose avatar was tapped; uploadAvatar and onAvatarUpdated read
     * it after the network calls finish.
     */
    private int selectedChildIndex;

    /**
     * Wires the bottom add/remove button and builds a vertical list over the children from the
     * stored parent info.
     */
    private void setupRecyclerView() {
        addChildButton = (TextView) findViewById(R.id.add_child);
        addChildButton.setOnClickListener(this);
        RecyclerView childRecyclerView = (RecyclerView) findViewById(R.id.rl_child);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        childRecyclerView.setLayoutManager(layoutManager);
        childAdapter = new ChildListAdapter(this, MainConstants.getParentInfo().getChildren());
        childRecyclerView.setAdapter(childAdapter);
    }

    /**
     * When true, rows show their check marks and the bottom button opens the remove popup instead
     * of the add popup.
     */
    private boolean editMode = false;

    /**
     * 保存有效图片
     */
    private void saveCroppedAvatar(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            //直接保存为文件，上传时直接上传文件就行了。
            Bitmap bitmap = bundle.getParcelable("data");

            if (bitmap != null) {
                File fileDir = Environment.getExternalStorageDirectory();
                // Same file name that the camera branch writes to, so a new crop overwrites the
                // previous capture.
                File file = new File(fileDir, "icon.jpg");
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    // Quality 100 keeps the 320x320 crop without extra JPEG loss; iconPath is only
                    // set if opening the stream and compressing do not throw.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    iconPath = file.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The bitmap is no longer needed once written, so it is recycled whether or
                    // not the write succeeded.
                    bitmap.recycle();
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                QiNiuTokenInput request = new QiNiuTokenInput();
                // Asks for a token for an image resource; the reply goes to uploadAvatar on the
                // main thread.
                request.resource_type = "img";
                WebService.get().getQiniuToken(request.toMap()).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<QiNiuToken>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils.showToast(getApplicationContext(), R.string.modify_fail);
                            }

                            @Override
                            public void onNext(QiNiuToken qiNiuToken) {
                                uploadAvatar(qiNiuToken);
                            }
                        });
            }
        }
    }

    /**
     * Sends the image to the system crop action with a square frame and a 320x320 output; the
     * result comes back under cropRequestCode.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the crop app read and write a content Uri produced by FileProvider on newer
        // platform versions.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);// 输出图片大小
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, cropRequestCode);
    }

    /**
     * Opens BindChildActivity with the lookup result, the parent id narrowed to int and the typed
     * phone number, expecting a result under BIND_CHILD_REQUEST_CODE.
     */
    private void openBindChild(AddChildInfo result) {
        Intent intent = new Intent(ParentChildActivity.this,
                BindChildActivity.class);
        intent.putExtra("FORWARD_DATA", result);
        intent.putExtra("pid", (int) pid);
        intent.putExtra("phonenumber", phoneInput.getText().toString());
        startActivityForResult(intent, BIND_CHILD_REQUEST_CODE);
        // The popup is dismissed after the launch because the phone number is read from it just
        // above.
        if (addChildPopup != null && addChildPopup.isShowing()) {
            addChildPopup.dismiss();
        }
    }

    /**
     * Looks up a child by phone number through the addChild endpoint; a network error and a
     * non-zero retcode both show the prompt inside the popup, while retcode 0 moves on to binding.
     */
    private void checkChildByPhone(CheckChildByPhoneInput inputData) {
        WebService.get().addChild(inputData.toMap()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AddChildInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        promptView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(AddChildInfo result) {
                        if (result.retcode != 0) {
                            promptView.setVisibility(View.VISIBLE);
                        } else {
                            openBindChild(result);
                        }
                    }
                });
    }

    /**
     * Sends the batch unbind request; on retcode 0 it removes the checked rows locally, closes the
     * confirm popup, leaves edit mode and reports success.
     */
    private void deleteChildren(DeleteBatchChildInput input) {
        WebService.get().postSetting(input.toMap()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(getApplicationContext(), R.string.delete_failed);
                    }

                    @Override
                    public void onNext(StatusCode statusCode) {
                        int ret = statusCode.getRetcode();
                        if (ret != 0) {
                            ToastUtils.showToast(getApplicationContext(), R.string.delete_failed);
                            return;
                        }
                        // Local removal runs before toggleEditMode so that its refresh redraws the
                        // shortened list without check marks.
                        childAdapter.removeOperatedChildren();
                        removeChildPopup.dismiss();
                        toggleEditMode();
                        ToastUtils.showToast(getApplicationContext(), R.string.delete_success);
                    }
                });
    }

    /**
     * One per row; opens AddWhiteListActivity for that row's child, passed as FORWARD_DATA.
     */
    private class WhiteListClickListener implements View.OnClickListener {
        private ParentsLoginResponse.Children child;

        private WhiteListClickListener(ParentsLoginResponse.Children child) {
            this.child = child;
        }

        @Override
        public void onClick(View view) {
            Intent toAddCollection = new Intent(ParentChildActivity.this,
                    AddWhiteListActivity.class);
            toAddCollection.putExtra("FORWARD_DATA", child);
            startActivity(toAddCollection);
        }
    }

    @Override
    protected void setContentView() {
        setupRecyclerView();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_parent_child;
    }

    @Override
    protected void initData() {
        pid = MainConstants.getParentInfo().getPid();
        checkChildInput = new CheckChildByPhoneInput();
        deleteChildInput = new DeleteBatchChildInput();
        deleteChildInput.pid = MainConstants.getParentInfo().getPid();
    }

    /**
     * Flips editMode and swaps the header and bottom button labels to match, then redraws every
     * row so check marks appear or hide.
     */
    private void toggleEditMode() {
        if (editMode) {
            editButton.setText(R.string.edit);
            addChildButton.setText(R.string.add_child);
            editMode = false;
        } else {
            editButton.setText(R.string.cancel);
            addChildButton.setText(R.string.cancel_bind);
            editMode = true;
        }
        childAdapter.refresh();
    }

    /**
     * 重写onActivityResult
     *
     * @param requestCode 类型
     * @param resultCode  返回码
     * @param data        接收到的data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case BIND_CHILD_REQUEST_CODE:
                //确保当绑定成功的时候才刷新数据
                if (1 == resultCode) {
                    childAdapter.refresh();
                    // After a bind the server may require the parent to confirm the teachers'
                    // tasks, so it is asked here.
                    checkWaitingTasks();
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case pickRequestCode: {
                // The picked image Uri is in the returned intent; a null intent means nothing was
                // picked.
                if (data != null) {
                    Uri uri = data.getData();
                    startCrop(uri);
                }
                break;
            }
            case captureRequestCode: {
                // The camera writes to the file given as EXTRA_OUTPUT and may return no intent, so
                // the Uri is rebuilt from the same file name instead of being read from data.
                if (resultCode != RESULT_CANCELED) {
                    File fileDir = Environment.getExternalStorageDirectory();
                    File file = new File(fileDir, "icon.jpg");
                    Uri uri;
                    // Same Uri rule as the camera launch: a file Uri up to API 23 (M), and a
                    // FileProvider content Uri above it.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        uri = Uri.fromFile(file);
                    } else {
                        uri = FileProvider.getUriForFile(ParentChildActivity.this, ImagePickerProvider.getAuthority(ParentChildActivity.this), file);
                    }
                    startCrop(uri);
                }
                break;
            }
            case cropRequestCode: {
                // Null when the crop was abandoned, so nothing is saved or uploaded.
                if (data != null) {
                    saveCroppedAvatar(data);
                }
                break;
            }
            // Unknown codes, and the bind code above, are also passed on to the base class.
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        ImageView returnBtn = (ImageView)findViewById(R.id.parent_title_back_img);
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(v -> finish());
        TextView title = (TextView) findViewById(R.id.parent_title_content);
        title.setText(R.string.label_my_child);
        editButton = (TextView) findViewById(R.id.parent_title_confirm);
        editButton.setText(R.string.edit);
        editButton.setOnClickListener(this);
    }

    /**
     * The avatar chooser needs storage read/write and the camera; when any of the three is missing
     * all are requested, and the chooser opens only if the request succeeds.
     */
    private void checkStoragePermission() {
        boolean permission = CheckPermission.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permission) {
            showAvatarDialog();
        } else {
            PermissionRequestUtil permissionRequestUtil = new PermissionRequestUtil(ParentChildActivity.this);
            permissionRequestUtil.setCallback(new PermissionRequestUtil.PermissionCallback() {
                @Override
                public void onFailure() {
                    ToastUtils.showToast(ParentChildActivity.this, R.string.permission_title_permission_failed);
                }

                @Override
                public void onSuccessful() {
                    showAvatarDialog();
                }
            });
            permissionRequestUtil.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Builds a fresh chooser over the list each time; the item order of the string array must
     * match the positions AvatarSourceListener handles, 0 for gallery and 1 for camera.
     */
    private void showAvatarDialog() {
        avatarDialog = new ItemPopupWindow(ParentChildActivity.this);
        String[] stringArrays = getResources().getStringArray(R.array.popwindow_choice);
        avatarDialog.setItems(stringArrays);
        avatarDialog.show(findViewById(R.id.rl_child), Gravity.BOTTOM, 0, 0);
        avatarDialog.setOnItemClickListener(new AvatarSourceListener());
    }

    /**
     * Asks the server for tasks awaiting confirmation; errors are ignored and the screen stays as
     * it is.
     */
    private void checkWaitingTasks(){
        FetchWaitCheckTaskInput input = new FetchWaitCheckTaskInput();
        WebService.get().getWaitCheckTasks(input.toMap()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WaitCheckTaskInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(WaitCheckTaskInfo waitCheckTaskInfo) {
                        if (0 == waitCheckTaskInfo.retcode && waitCheckTaskInfo.need_confirm) {
                            // need_confirm表示是否绑定孩子后确认所有老师任务
                            Intent intent = new Intent(ParentChildActivity.this, ParentConfirmAllTaskActivity.class);
                            // NEW_TASK and CLEAR_TOP open the confirm screen and clear any
                            // activities above an existing instance of it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Inflates a full-screen popup below the title each time; phoneInput and promptView are
     * reassigned to the new views, so callbacks always touch the visible popup.
     */
    private void showAddChildPopup() {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.item_add_child_view, null);
        TextView cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        TextView check = (TextView) contentView.findViewById(R.id.tv_check);
        phoneInput = (EditText) contentView.findViewById(R.id.et_phone);
        promptView = (TextView) contentView.findViewById(R.id.tv_prompt);
        addChildPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the phone EditText can take keyboard input and the popup closes on outside
        // touch or back.
        addChildPopup.setFocusable(true);
        cancel.setOnClickListener(v -> addChildPopup.dismiss());
        check.setOnClickListener(v -> {
            // An empty number only shows a hint; no request is sent.
            if (!TextUtils.isEmpty(phoneInput.getText().toString())) {
                checkChildInput.phonenumber = phoneInput.getText().toString();
                checkChildByPhone(checkChildInput);
            } else {
                ToastUtils.showToast(getApplicationContext(), R.string.input_user_phone_number);
            }
        });
        addChildPopup.setAnimationStyle(R.style.teacher_popwindow_animation);
        addChildPopup.showAsDropDown(findViewById(R.id.title), 0, 0);
    }

    /**
     * Opens the unbind confirmation naming the checked children, or only shows a hint when none
     * are checked.
     */
    private void showRemoveChildPopup() {
        // Checking the names first means the cid list built on confirm holds at least one checked
        // child.
        if (TextUtils.isEmpty(childAdapter.getSelectedNames())) {
            ToastUtils.showToast(getApplicationContext(), R.string.please_select_child);
        } else {
            View contentView = LayoutInflater.from(this).inflate(
                    R.layout.item_remove_child_view, null);
            TextView title = (TextView) contentView.findViewById(R.id.tv_title);
            title.setText(getString(R.string.remove_child_title,
                    childAdapter.getSelectedNames()));
            TextView no = (TextView) contentView.findViewById(R.id.tv_no);
            TextView yes = (TextView) contentView.findViewById(R.id.tv_yes);
            removeChildPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            removeChildPopup.setFocusable(true);
            no.setOnClickListener(v ->
                    removeChildPopup.dismiss());
            yes.setOnClickListener(v -> {
                // Cids are read at confirm time, so checks changed while the popup is open are
                // still picked up.
                deleteChildInput.cids = childAdapter.getSelectedCids();
                deleteChildren(deleteChildInput);
            });
            removeChildPopup.setAnimationStyle(R.style.teacher_popwindow_animation);
            removeChildPopup.showAsDropDown(findViewById(R.id.title), 0, 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.parent_title_confirm:
                toggleEditMode();
                break;
            case R.id.add_child:
                if (editMode) {
                    showRemoveChildPopup();
                } else {
                    showAddChildPopup();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds one row's views: avatar, name, the white-list entry, the selection state view and the
     * tappable check mark.
     */
    private class ChildViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView iconView;
        private TextView nameView;
        private TextView addText;
        private TextView checkText;
        private View checkMarkView;

        private ChildViewHolder(View itemView) {
            super(itemView);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.item_child_icon);
            nameView = (TextView) itemView.findViewById(R.id.item_child_name);
            addText = (TextView) itemView.findViewById(R.id.tv_add);
            checkText = (TextView) itemView.findViewById(R.id.tv_check);
            checkMarkView = itemView.findViewById(R.id.view_check);
        }
    }

    /**
     * Adapter over the children list passed in, which it also changes in place when children are
     * unbound; a child's operated flag marks it as checked for unbinding.
     */
    private class ChildListAdapter extends RecyclerView.Adapter<ChildViewHolder> {
        private Context context;
        private List<ParentsLoginResponse.Children> children;

        private ChildListAdapter(Context context, List<ParentsLoginResponse.Children> children) {
            this.context = context;
            this.children = children;
        }

        private void refresh() {
            notifyDataSetChanged();
        }

        /**
         * Collects the checked children first and removes them in one call, so the list is not
         * changed while it is indexed.
         */
        private void removeOperatedChildren() {
            List<ParentsLoginResponse.Children> deletdChildren = new ArrayList<>();
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i).operated) {
                    deletdChildren.add(children.get(i));
                }
            }
            children.removeAll(deletdChildren);
            // With no children left, the stored current-child preference is cleared to an empty
            // string.
            if (0 == children.size()) {
                PreferencesUtils.putString(ParentChildActivity.this, PreferencesUtils.CURRENT_CHILD, "");
            }
            notifyDataSetChanged();
        }

        /**
         * Joins the checked names with commas and drops the trailing one, e.g. Tom and Amy give
         * "Tom,Amy,", then "Tom,Amy"; with none checked it returns an empty string.
         */
        private String getSelectedNames() {
            StringBuilder builder = new StringBuilder();
            for (ParentsLoginResponse.Children child : children) {
                if (child.operated) {
                    builder.append(child.getName()).append(",");
                }
            }
            if (builder.toString().length() > 1) {
                builder.deleteCharAt(builder.lastIndexOf(","));
            }
            return builder.toString();
        }

        /**
         * Builds a bracketed, comma-separated cid list, e.g. cids 12 and 34 give "[12,34," and
         * then "[12,34]"; the bracket is only closed when at least one cid was added.
         */
        private String getSelectedCids() {
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            for (ParentsLoginResponse.Children child : children) {
                if (child.operated) {
                    builder.append(child.getCid()).append(",");
                }
            }
            if (builder.toString().length() > 1) {
                builder.deleteCharAt(builder.lastIndexOf(",")).append("]");
            }
            return builder.toString();
        }

        @Override
        public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_for_child_list, parent, false);
            return new ChildViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ChildViewHolder holder, final int position) {
            final ParentsLoginResponse.Children child = children.get(position);
            if (null != child) {
                // An empty avatar address clears the image instead of parsing an empty Uri.
                if(!TextUtils.isEmpty(child.getChildavatar())){
                    holder.iconView.setImageURI(Uri.parse(child.getChildavatar()));
                } else {
                    holder.iconView.setImageURI((Uri) null);
                }
                holder.nameView.setText(child.getName());
                // Tapping an avatar records which row to update, then starts the permission check
                // that leads to the source chooser.
                holder.iconView.setOnClickListener(view -> {
                    selectedChildIndex = position;
                    checkStoragePermission();
                });
                // The activated state mirrors the operated flag, so drawables can show checked and
                // unchecked rows.
                holder.checkText.setActivated(child.operated);
                if (editMode) {
                    holder.checkMarkView.setVisibility(View.VISIBLE);
                } else {
                    holder.checkMarkView.setVisibility(View.GONE);
                }
                holder.addText.setOnClickListener(new WhiteListClickListener(child));
                // Each tap flips the operated flag and rebinds only this row to show the new
                // state.
                holder.checkMarkView.setOnClickListener(view -> {
                    if (child.operated) {
                        child.operated = false;
                    } else {
                        child.operated = true;
                    }
                    notifyItemChanged(position);
                });
            }
        }

        @Override
        public int getItemCount() {
            // A null list is shown as empty instead of throwing.
            return (children == null) ? 0 : children.size();
        }
    }


    /**
     * Handles the avatar source chooser: position 0 picks from the gallery, position 1 takes a
     * photo; both dismiss the chooser.
     */
    private class AvatarSourceListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            switch(position){
                //从图库选取
                case 0:
                    // The result arrives under pickRequestCode, where the returned Uri is sent to
                    // cropping.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, pickRequestCode);
                    avatarDialog.dismiss();
                    break;
                //直接拍照
                case 1:
                    Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    //判断存储卡是否可以用，可用进行存储
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File fileDir = Environment.getExternalStorageDirectory();
                        File file = new File(fileDir, "icon.jpg");
                        Uri uri;
                        //android7.0开始启用content://模式的uri取代file:///模式的uri，否则在拍照的时候会报错：FileUriExposedException
                        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M){
                            uri = Uri.fromFile(file);
                        }else{
                            uri = FileProvider.getUriForFile(ParentChildActivity.this, ImagePickerProvider.getAuthority(ParentChildActivity.this),file);
                        }
                        // Directing the camera output into icon.jpg is what lets onActivityResult
                        // find the photo without reading the returned intent.
                        intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri );
                        startActivityForResult(intent1, captureRequestCode);
                        avatarDialog.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.notice_no_sdcard), Toast.LENGTH_SHORT).show();
                        avatarDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uploads the saved avatar with the token, builds the public address from the returned key and
     * sends it to the server for the child at selectedChildIndex; a non-zero retcode, an empty
     * token or an empty path skip everything silently.
     */
    public void uploadAvatar(QiNiuToken qiNiuToken){
        if(0 == qiNiuToken.retcode){
            String uptoken = qiNiuToken.uptoken;
            if(!TextUtils.isEmpty(uptoken) && !TextUtils.isEmpty(iconPath)){
                // The key argument is null and the upload options are null; the key used for the
                // address is read from the upload response.
                UploadManager uploadManager = new UploadManager(WebService.QINIU_CONFIG);
                uploadManager.put(iconPath, null, uptoken, (key, info, res) -> {
                    // info.error中包含了错误信息，可打印调试
                    // 上传成功后将key值上传到自己的服务器
                    try {
                        // Any exception while reading the response or building the request is
                        // caught below, so the server update is then not attempted.
                        String imageUrl = WebService.QINIUDOMIN + res.get("key");
                        ParentModifyChildIconInput inputData = new ParentModifyChildIconInput();
                        inputData.action = "chchildavatar";
                        inputData.pid = pid;
                        // The child is looked up by selectedChildIndex in the stored parent info,
                        // not in the adapter.
                        inputData.cid = MainConstants.getParentInfo().getChildren().get(selectedChildIndex).getCid();
                        inputData.number = imageUrl;
                        WebService.get().updateChildSetting(inputData.toMap()).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<StatusCode>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        ToastUtils.showToast(getApplicationContext(), R.string.modify_fail);
                                    }

                                    @Override
                                    public void onNext(StatusCode code) {
                                        onAvatarUpdated(code, imageUrl);
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, null);
            }
        }
    }

    /**
     * On retcode 0 stores the new address on the stored child and redraws the list; any other code
     * only reports failure and leaves the child unchanged.
     */
    public void onAvatarUpdated(StatusCode statusCode, String avatarUrl){
        int ret = statusCode.getRetcode();
        if (ret != 0) {
            ToastUtils.showToast(getApplicationContext(), R.string.modify_fail);
            return ;
        } else {
            ParentsLoginResponse.Children child = MainConstants.getParentInfo().getChildren().get(selectedChildIndex);
            child.setChildavatar(avatarUrl);
            childAdapter.refresh();
            ToastUtils.showToast(getApplicationContext(), R.string.modify_success);
        }
    }
}
