/*
 * Shows the logged-in parent's children in a swipeable list where each row can be deleted, have
 * its avatar replaced, or open a whitelist screen. Rows come from the list returned by
 * MainConstants.getParentInfo().getChildren(), and the adapter keeps that list by reference.
 * Tapping an avatar records selectedPosition and opens a popup. A gallery pick or a photo then
 * passes through onActivityResult to a crop activity, after which saveCroppedIcon writes icon.jpg
 * and fetches an upload token, uploadChildIcon sends the file, and updateChildAvatar stores the
 * new URL. Returning from the add-child screen refreshes the list and checks for tasks waiting for
 * confirmation.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import edu.evbetra.R;
import edu.evbetra.library.utils.ImagePickerProvider;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchWaitCheckTaskInput;
import edu.evbetra.parents.model.ParentDeleteChildInput;
import edu.evbetra.parents.model.ParentModifyChildIconInput;
import edu.evbetra.parents.model.QiNiuTokenInput;
import edu.evbetra.parents.model.WaitCheckTaskInfo;
import edu.evbetra.parents.model.common.QiNiuToken;
import edu.evbetra.parents.model.common.StatusCode;
import edu.evbetra.parents.swipe.SwipeMenu;
import edu.evbetra.parents.swipe.SwipeMenuBridge;
import edu.evbetra.parents.swipe.SwipeMenuCreator;
import edu.evbetra.parents.swipe.SwipeMenuItem;
import edu.evbetra.parents.swipe.SwipeMenuItemClickListener;
import edu.evbetra.parents.swipe.SwipeMenuRecyclerView;
import edu.evbetra.parents.view.dialog.CommonDialog;
import edu.evbetra.parents.view.dialog.ItemPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyChildrenActivity extends BaseActivity2 {


    private SwipeMenuCreator swipeMenuCreator;
    private SwipeMenuItemClickListener swipeMenuItemClickListener;
    private ChildListAdapter childAdapter;
    /**
     * Recreated on each avatar tap; PopupItemClickListener dismisses it after starting the chosen
     * action.
     */
    private ItemPopupWindow popupMenu;
    /**
     * Row whose avatar was last tapped; the upload callbacks read it long after the tap, so
     * onSaveInstanceState keeps it across recreation.
     */
    private int selectedPosition;
    private long parentPid;
    /**
     * Absolute path of the last cropped JPEG written by saveCroppedIcon; null until the first
     * successful write.
     */
    private String iconPath;


    /**
     * Request codes for startActivityForResult; onActivityResult matches addChildRequestCode by
     * name but the other three by their literal values 4, 5 and 6.
     */
    private final int pickRequestCode = 0x004;
    private final int cameraRequestCode = 0x005;
    private final int cropRequestCode = 0x006;
    private final int addChildRequestCode = 0x000;

    @Override
    protected int getContentLayout() {
        return R.layout.parents_activity_mychildren;
    }

    @Override
    protected void initData() {
        // Cached once so that uploadChildIcon can reuse it, while the delete path reads the pid
        // again.
        parentPid = MainConstants.getParentInfo().getPid();
    }

    @Override
    protected void setContentView() {
        // The creator and click listener must exist before initRecyclerView hands them to the
        // list, so this order matters.
        initSwipeMenu();
        initSwipeItemClick();
        initRecyclerView();
    }

    private void initSwipeMenu() {
        swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                // Every row gets the same single right-side delete item, 72dp wide, whatever its
                // position.
                int width = getResources()
                        .getDimensionPixelSize(R.dimen.dimen_dp_72);
                SwipeMenuItem deleteItem = new SwipeMenuItem(MyChildrenActivity.this);
                deleteItem.setIcon(R.drawable.delete_child_selector)
                        .setTitle(getString(R.string.delete))
                        .setTitleColor(Color.WHITE)
                        .setTitleSize(16)
                        .setWidth(width)
                        .setBackground(Color.WHITE);
                rightMenu.addMenuItem(deleteItem);
            }
        };
    }

    /**
     * Asks for confirmation before removing the child at position, an index into the adapter's
     * list that is read twice: for the name now and for the cid when confirmed.
     */
    private void showDeleteDialog(final int position) {
        CommonDialog.Builder2 builder = new CommonDialog.Builder2(MyChildrenActivity.this);
        builder.setTitle("");
        builder.setLayout(R.layout.delete_child_dialog_view);
        builder.setMessage(getString(R.string.confirm_to_delete) + childAdapter.getChild(position).getName() + "么?");
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {


            @Override
            public void onClick(final DialogInterface dialog, int which) {
                ParentDeleteChildInput input = new ParentDeleteChildInput();
                input.action = "removechild";
                input.pid = MainConstants.getParentInfo().getPid();
                input.cid = childAdapter.getChild(position).getCid();
                // A network error only shows a toast, and a nonzero retcode shows the failure
                // toast; dismiss and row removal happen only on retcode 0.
                WebService.get()
                        .postSetting(input.toMap())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<StatusCode>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                toast(R.string.delete_failed);
                            }

                            @Override
                            public void onNext(StatusCode statusCode) {
                                if (statusCode.getRetcode() != 0) {
                                    ToastUtils.showToast(getApplicationContext(), R.string.delete_failed);
                                    return;
                                }
                                // Removes the row from the list the adapter was built with and
                                // redraws every row.
                                childAdapter.removeChild(position);
                                dialog.dismiss();
                                ToastUtils.showToast(getApplicationContext(), R.string.delete_success);
                            }
                        });

            }
        });
        builder.create().show();
    }

    private void initSwipeItemClick() {
        swipeMenuItemClickListener = new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // Only a getPosition value of -1 opens the dialog, and the value from getMenuIndex
                // is what is passed on as the row index.
                int menuPosition = menuBridge.getPosition();
                int adapterPosition = menuBridge.getMenuIndex();

                if (menuPosition == -1) {
                    showDeleteDialog(adapterPosition);
                    menuBridge.closeMenu();
                }

            }
        };
    }

    private void initRecyclerView() {
        SwipeMenuRecyclerView recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.srl_child);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The adapter stores this list reference rather than a copy, so removeChild acts on the
        // list object that getChildren() returned here.
        childAdapter = new ChildListAdapter(this, MainConstants.getParentInfo().getChildren());
        recyclerView.setAdapter(childAdapter);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(swipeMenuItemClickListener);
    }

    @Override
    protected void setHeader() {
        // The header layout is shared: the confirm and text back controls are hidden, and the
        // image back button and the add button are shown instead.
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.parent_title_content)).setText(R.string.label_my_child);
        ImageView backImageView = (ImageView) findViewById(R.id.parent_title_back_img);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyChildrenActivity.this.finish();
            }
        });
        View addChild = findViewById(R.id.parent_title_add);
        addChild.setVisibility(View.VISIBLE);
        addChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyChildrenActivity.this, AddChildActivity.class);
                // The result comes back to onActivityResult under addChildRequestCode, where only
                // result code 1 triggers a refresh.
                startActivityForResult(intent, addChildRequestCode);
            }
        });
    }

    /**
     * Asks the server whether tasks are waiting for confirmation and opens
     * ParentConfirmAllTaskActivity when they are. The input is sent with no fields set here, and
     * errors are ignored.
     */
    private void fetchWaitCheckTask() {
        FetchWaitCheckTaskInput input = new FetchWaitCheckTaskInput();

        WebService.get()
                .getWaitCheckTasks(input.toMap())
                .subscribeOn(Schedulers.io())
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
                            Intent intent = new Intent(MyChildrenActivity.this, ParentConfirmAllTaskActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Avatar flow: 4 (gallery) and 5 (camera) both feed startCrop, whose result returns as 6
        // with the bitmap in its extras; only the add-child and default cases pass through to
        // super.
        switch (requestCode) {
            case addChildRequestCode:
                // refresh only calls notifyDataSetChanged; it does not reload the list.
                if (1 == resultCode) {
                    childAdapter.refresh();
                    fetchWaitCheckTask();
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case 6:
                if (data != null) {
                    saveCroppedIcon(data);
                }
                break;
            case 5:
                // 0 is Activity.RESULT_CANCELED, and any other result is taken as a captured photo
                // in icon.jpg. SDK_INT > 23 is the same test as > VERSION_CODES.M used when the
                // camera URI was made, so the crop gets the same kind of URI the camera got.
                if (resultCode != 0) {
                    File file = new File(Environment.getExternalStorageDirectory(), "icon.jpg");
                    startCrop((Build.VERSION.SDK_INT > 23) ?
                            FileProvider.getUriForFile(MyChildrenActivity.this, ImagePickerProvider.getAuthority(MyChildrenActivity.this),
                                    file) :
                            Uri.fromFile(file));
                }
                break;
            case 4:
                // data.getData() is the picked image URI, passed straight to the crop activity.
                if (data != null) {
                    startCrop(data.getData());
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the cropped bitmap returned under the extra "data" (requested by return-data in
     * startCrop), saves it over icon.jpg as a quality-100 JPEG, then requests an upload token
     * whose arrival calls uploadChildIcon.
     */
    private void saveCroppedIcon(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            if (photo != null) {
                File file = new File(Environment.getExternalStorageDirectory(), "icon.jpg");
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    // Set only after compress returns, so a failed write leaves iconPath at its
                    // earlier value.
                    iconPath = file.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // 使Bitmap内存可以被立即回收
                    photo.recycle();
                }
                // The token request goes out even if writing failed; uploadChildIcon then relies
                // on iconPath being non-empty.
                QiNiuTokenInput input = new QiNiuTokenInput();
                input.resource_type = "img";
                WebService.get()
                        .getQiniuToken(input.toMap())
                        .subscribeOn(Schedulers.io())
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
                            public void onNext(QiNiuToken token) {
                                uploadChildIcon(token);
                            }
                        });

            }
        }
    }

    /**
     * Uploads the file at iconPath with the given token and no key of its own, builds the avatar
     * URL as QINIUDOMIN plus the key from the JSON response, and sends that URL as the child's new
     * avatar. Nothing happens when retcode is nonzero or when the token or path is empty.
     */
    public void uploadChildIcon(QiNiuToken qiNiuToken) {
        if (qiNiuToken.retcode == 0) {
            String token = qiNiuToken.uptoken;
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(iconPath)) {
                UploadManager uploadManager = new UploadManager(WebService.QINIU_CONFIG);
                uploadManager.put(iconPath, null, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        try {
                            // Any exception in this block, such as a null res or a missing "key",
                            // is printed, and the avatar stays unchanged with no toast.
                            final String avatarUrl = WebService.QINIUDOMIN + res.get("key");
                            ParentModifyChildIconInput input = new ParentModifyChildIconInput();
                            input.action = "chchildavatar";
                            input.pid = parentPid;
                            // selectedPosition is read when the upload completes, not when it
                            // started, so it is the row last tapped or restored at that moment.
                            input.cid = MainConstants.getParentInfo().getChildren().get(selectedPosition).getCid();
                            input.number = avatarUrl;
                            WebService.get()
                                    .updateChildSetting(input.toMap())
                                    .subscribeOn(Schedulers.io())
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
                                        public void onNext(StatusCode statusCode) {
                                            updateChildAvatar(statusCode, avatarUrl);
                                        }
                                    });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
            }
        }
    }

    /**
     * Applies the new URL to the row at selectedPosition only when retcode is 0, then redraws the
     * list.
     */
    public void updateChildAvatar(StatusCode res, String avatarUrl) {
        if (res.getRetcode() != 0) {
            ToastUtils.showToast(getApplicationContext(), R.string.modify_fail);
            return;
        }
        MainConstants.getParentInfo().getChildren().get(selectedPosition).setChildavatar(avatarUrl);
        childAdapter.refresh();
        ToastUtils.showToast(getApplicationContext(), R.string.modify_success);
    }

    /**
     * Asks the platform crop activity for a 1:1 crop scaled to 320x320 and returned inline as a
     * bitmap; the read grant lets it open FileProvider URIs.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, cropRequestCode);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the row index so that avatar callbacks arriving after recreation still target
        // the tapped child.
        selectedPosition = savedInstanceState.getInt("selectposition");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("selectposition", selectedPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Caches the avatar, name and whitelist button views of one row layout.
     */
    private class ChildViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView icon;
        private TextView nameView;
        private TextView whiteListButton;

        private ChildViewHolder(View itemView) {
            super(itemView);
            this.icon = (SimpleDraweeView) itemView.findViewById(R.id.item_child_icon);
            this.nameView = (TextView) itemView.findViewById(R.id.item_child_name);
            this.whiteListButton = (TextView) itemView.findViewById(R.id.tv_add);
        }
    }

    private class ChildListAdapter extends RecyclerView.Adapter {
        private List<ParentsLoginResponse.Children> children;
        private Context context;

        private ChildListAdapter(Context context, List<ParentsLoginResponse.Children> children) {
            this.context = context;
            this.children = children;
        }

        /**
         * Redraws all rows from the current list without reloading it.
         */
        private void refresh() {
            this.notifyDataSetChanged();
        }

        /**
         * Changes the list passed to the constructor; position must be within 0..size-1.
         */
        private void removeChild(int position) {
            children.remove(position);
            this.notifyDataSetChanged();
        }

        private ParentsLoginResponse.Children getChild(int position) {
            return children.get(position);
        }

        @Override
        public int getItemCount() {
            // A null list is shown as empty.
            return (null == children) ? 0 : children.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindChildViewHolder((ChildViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createChildViewHolder(parent, viewType);
        }

        public ChildViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_for_child_list, parent, false);
            return new ChildViewHolder(itemView);
        }

        public void bindChildViewHolder(final ChildViewHolder holder, final int position) {
            final ParentsLoginResponse.Children child = children.get(position);
            if (null != child) {
                // An empty avatar URL clears the image, so a reused row does not keep the previous
                // child's picture.
                if (!TextUtils.isEmpty(child.getChildavatar())) {
                    holder.icon.setImageURI(Uri.parse(child.getChildavatar()));
                } else {
                    holder.icon.setImageURI((Uri) null);
                }
                holder.nameView.setText(child.getName());
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is the bind-time index captured by this listener, and it
                        // becomes the target of the avatar flow.
                        selectedPosition = position;
                        popupMenu = new ItemPopupWindow(MyChildrenActivity.this);
                        String[] items = getResources().getStringArray(R.array.popwindow_choice);
                        popupMenu.setItems(items);
                        popupMenu.show(findViewById(R.id.srl_child), Gravity.BOTTOM, 0, 0);
                        // The listener is set after show; PopupItemClickListener acts only on
                        // items 0 and 1.
                        popupMenu.setOnItemClickListener(new PopupItemClickListener());
                    }
                });
                // The whitelist screen receives this row's child object in the FORWARD_DATA extra.
                holder.whiteListButton.setOnClickListener(new AddWhiteListClickListener(child));
            }
        }
    }

    /**
     * Handles the avatar popup: item 0 starts a gallery pick and item 1 starts the camera writing
     * to icon.jpg; any other position does nothing and leaves the popup open.
     */
    private class PopupItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent intent = null;
            switch (position) {
                case 0:// 从相册选择
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, pickRequestCode);
                    popupMenu.dismiss();
                    break;
                case 1:// 拍照获取
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The photo target is on external storage, so without mounted storage the
                    // camera is not started and a notice is shown.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File file = new File(Environment.getExternalStorageDirectory(), "icon.jpg");
                        Uri imageUri = (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) ?
                                FileProvider.getUriForFile(MyChildrenActivity.this, ImagePickerProvider.getAuthority(MyChildrenActivity.this),
                                        file) :
                                Uri.fromFile(file);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(intent, cameraRequestCode);
                        popupMenu.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.notice_no_sdcard), Toast.LENGTH_SHORT).show();
                        popupMenu.dismiss();
                    }
                    break;
            }
        }
    }

    /**
     * Carries the child bound to the row, so the click forwards it without looking up the position
     * again.
     */
    private class AddWhiteListClickListener implements View.OnClickListener {
        private ParentsLoginResponse.Children child;

        private AddWhiteListClickListener(ParentsLoginResponse.Children child) {
            this.child = child;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(MyChildrenActivity.this, AddWhiteListActivity.class);
            intent.putExtra("FORWARD_DATA", child);
            startActivity(intent);
        }
    }
}
