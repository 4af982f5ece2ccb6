/*
 * Settings screen for a parent account: it shows the name, sex, birthday, avatar, career and
 * notification options from the shared parent info held by MainConstants, and lets each be
 * changed. Simple edits open other activities with startActivityForResult, and onActivityResult
 * routes each result by request code. Sex, birthday and notification changes are sent through
 * WebService on an IO thread; the cached parent info and views are updated on the main thread, and
 * only when retcode is 0. The avatar goes through several steps: popup, then gallery or camera
 * (after the CAMERA permission callback), then the system crop, a JPEG saved to app storage, a
 * Qiniu token, the upload, and changeSetting with the new URL. initData must run before
 * setContentView, because binding reads the parentInfo snapshot.
 */
package edu.evbetra.parents.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qiniu.android.storage.UploadManager;

import edu.evbetra.ParentsApplication;
import edu.evbetra.R;
import edu.evbetra.library.AnswerLabels;
import edu.evbetra.library.permission.CheckPermission;
import edu.evbetra.library.permission.Permission;
import edu.evbetra.library.permission.PermissionRequestUtil;
import edu.evbetra.library.utils.ImagePickerProvider;
import edu.evbetra.library.utils.CacheUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.SwitchButton;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.ParentReportBirthInput;
import edu.evbetra.parents.model.ParentReportSexInput;
import edu.evbetra.parents.model.QiNiuTokenInput;
import edu.evbetra.parents.model.SettingReportInput;
import edu.evbetra.parents.model.UploadParenetAvatarInput;
import edu.evbetra.parents.model.common.QiNiuToken;
import edu.evbetra.parents.model.common.StatusCode;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.view.dialog.CommonDialog;
import edu.evbetra.parents.view.dialog.ItemPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ParentSettingActivity extends BaseActivity2 implements View.OnClickListener,
        PermissionRequestUtil.PermissionCallback {

    /**
     * Taken from the "pid" intent extra, 0 when absent; only uploadAvatar reads it, as the pid
     * sent with the new avatar URL.
     */
    private long parentId;
    /**
     * Set by handleCropResult only after the cropped bitmap is written; uploadAvatar returns
     * without uploading while it is empty.
     */
    private String avatarPath;

    private TextView voiceTypeText;
    private TextView nameText;
    private TextView phoneText;
    private TextView sexText;
    private TextView birthText;
    private TextView jobText;

    private SimpleDraweeView avatarView;
    /**
     * Rebuilt on every showSexDialog call; SexItemClickListener dismisses it after a valid choice.
     */
    private ItemPopupWindow sexDialog;
    /**
     * Created in showAvatarPicker; onSuccessful and PopupItemClickListener dismiss it, so they
     * depend on the picker having been shown first.
     */
    private PopupWindow popupWindow;
    private PermissionRequestUtil permissionUtil;//权限申请管理工具类
    /**
     * Snapshot read once in initData; bindParentInfo and openJobActivity read career from it
     * rather than from MainConstants.
     */
    private ParentsLoginResponse parentInfo;

    /**
     * The request codes share one switch in onActivityResult with the literal codes 1, 2 and 3
     * used for name, phone and voice, so every code must be distinct.
     */
    private final int requestPickImage = 5;// 相册选择图片
    private final int requestCamera = 6;// 相机拍摄
    private final int requestCrop = 7;

    private final int requestJob = 8;

    private final int requestPassword = 4;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_usercenter_v2;
    }

    @Override
    protected void setHeader() {
        // The header shows only the image back button, which finishes the activity; the confirm
        // and text back views are hidden.
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.parent_title_content)).setText(R.string.parent_setting);
        ImageView backImg = (ImageView) findViewById(R.id.parent_title_back_img);
        backImg.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
        // A missing "pid" extra gives 0, which is then what uploadAvatar reports to the server.
        parentId = getIntent().getLongExtra("pid", 0);
        parentInfo = MainConstants.getParentInfo();
    }

    /**
     * Gives the date the birthday picker opens on: an empty string gives the current date, a value
     * like "1985-03-07" gives that day, and an unparseable value prints the stack trace and
     * returns null.
     */
    private Date parseBirthday(String birth) {
        Date birthDay = null;
        if (!TextUtils.isEmpty(birth)) {
            try {
                // Same pattern as formatDate, so a birthday saved through the picker parses back
                // to the same day.
                SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd");
                birthDay = spf.parse(birth);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            birthDay = new Date();
        }
        return birthDay;
    }


    @Override
    protected void setContentView() {
        // Order matters: bindNoticeSettings creates a default NotifySetting when none exists
        // before attaching the switch listener. The permission helper is only used on a later
        // click, so it can be created last.
        bindClickListeners();
        bindParentInfo();
        bindNoticeSettings();
        // 实例化PermissionRequestUtil
        permissionUtil = new PermissionRequestUtil(this);
        // 设置监听回调
        permissionUtil.setCallback(this);
    }


    /*****************************************绑定监听*******************************************/

    /**
     * 绑定监听
     */
    private void bindClickListeners() {
        // The avatar view gets its click listener in bindParentInfo, so sd_avatar is not
        // registered here.
        findViewById(R.id.setting_name).setOnClickListener(this);
        findViewById(R.id.about_us).setOnClickListener(this);
        findViewById(R.id.setting_voice_type).setOnClickListener(this);
        findViewById(R.id.setting_sex).setOnClickListener(this);
        findViewById(R.id.setting_birth).setOnClickListener(this);
        findViewById(R.id.setting_psw).setOnClickListener(this);
        findViewById(R.id.setting_feedback).setOnClickListener(this);
        findViewById(R.id.view_job).setOnClickListener(this);
        findViewById(R.id.setting_quite_bt).setOnClickListener(this);
        findViewById(R.id.view_clear).setOnClickListener(this);
    }


    /**
     * 弹出提示对话框
     */
    @Override
    public void onFailure() {
        // Runs when the CAMERA request is refused; a settings dialog appears only if the
        // permission is permanently denied, otherwise nothing happens and the avatar popup stays
        // open.
        if (CheckPermission.hasAlwaysDeniedPermission(this, Arrays.asList(Permission.CAMERA))) {
            CheckPermission.defaultSettingDialog(this, 300).show();
        }
    }

    @Override
    public void onSuccessful() {
        // Runs once CAMERA is granted; the camera is told to write its photo into a fixed file
        // instead of returning a thumbnail.
        Intent imageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The requestCamera branch of onActivityResult rebuilds this same path, so the two
            // must stay identical.
            File file = new File(Environment.getExternalStorageDirectory(), "parents.jpg");
            //android7.0以上使用FileProvider生成Uri
            Uri uri = Build.VERSION.SDK_INT <= Build.VERSION_CODES.M ? Uri.fromFile(file) :
                    FileProvider.getUriForFile(this, ImagePickerProvider.getAuthority(this), file);
            imageCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(imageCapture, requestCamera);
            // The popup is dismissed in both branches, whether or not storage is available.
            popupWindow.dismiss();
        } else {
            ToastUtils.showToast(getApplicationContext(), R.string.notice_no_sdcard);
            popupWindow.dismiss();
        }
    }

    /*****************************************绑定监听*******************************************/



    /*****************************************活动监听*******************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 to 3 ignore resultCode and react only to a non-null data intent.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    String name = data.getStringExtra("name");
                    nameText.setText(name);
                }
                break;
            case 2:
                if (data != null) {
                    String phone = data.getStringExtra("phone");
                    phoneText.setText(phone);
                }
                break;
            case 3:
                if (data != null) {
                    // "voice_name" is an index into the voice_type array; an index of 2, for
                    // example, shows the third entry.
                    int position = data.getIntExtra("voice_name", 0);
                    String voiceTypes[] = getResources().getStringArray(R.array.voice_type);
                    String voiceChoiced = voiceTypes[position];
                    voiceTypeText.setText(voiceChoiced);
                    // Only the label changes here; syncNoticeSetting sends whatever NotifySetting
                    // the shared parent info currently holds.
                    syncNoticeSetting();
                }
                break;
            case requestPassword://修改密码
                // resultCode and data are not checked: any return from the password screen sets
                // result 1 on this activity and closes it.
                setResult(1);
                finish();
                break;
            case requestPickImage://调用系统选择图片
                if (data != null) {
                    startCrop(data.getData());
                }
                break;
            case requestCamera://调用系统相机
                // The camera writes to EXTRA_OUTPUT and may return null data, so success is judged
                // by resultCode and the photo is read from the known file.
                if (resultCode != RESULT_CANCELED) {
                    File file = new File(Environment.getExternalStorageDirectory(), "parents.jpg");
                    startCrop(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M ? Uri.fromFile(file) :
                            FileProvider.getUriForFile(this, ImagePickerProvider.getAuthority(this), file));
                }
                break;
            case requestCrop://图片裁剪
                if (data != null) {
                    handleCropResult(data);
                }
                break;
            case requestJob://职业选择
                // Only resultCode 6 with an index other than -1 is applied. For example, index 2
                // shows the third parent_occupation_item string; the parentInfo career itself is
                // not changed here.
                if (6 == resultCode && data != null) {
                    int index = data.getIntExtra("index", -1);
                    if (-1 != index) {
                        String[] occupations = getResources().getStringArray(R.array.parent_occupation_item);
                        String occupation = occupations[index];
                        jobText.setText(occupation);
                    }
                }
                break;
            default:
                // Request codes this screen does not start are passed to BaseActivity2.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_us:
                startActivity(new Intent(this, ParentAboutUsActivity.class));
                break;
            case R.id.view_job:
                openJobActivity();
                break;
            case R.id.setting_voice_type:
                startActivityForResult(new Intent(this, VoiceChoiceActivity.class), 3);
                break;
            case R.id.setting_name:
                // ModifyActivity reads the "action" extra; its answer returns under request code 1
                // with a "name" extra.
                Intent intent = new Intent(this, ModifyActivity.class);
                intent.putExtra("action", "name");
                startActivityForResult(intent, 1);
                break;
            case R.id.sd_avatar:
                showAvatarPicker();
                break;
            case R.id.setting_sex:
                showSexDialog();
                break;
            case R.id.setting_birth:
                showBirthPicker();
                break;
            case R.id.setting_psw:
                startActivityForResult(new Intent(this, ParentModifyPassWordActivity.class), requestPassword); // 修改密码
                break;
            case R.id.setting_feedback:
                startActivity(new Intent(this, SuggestionsActivity.class));
                break;
            case R.id.setting_quite_bt:
                showLogoutDialog();
                break;
            case R.id.view_clear:
                // The success toast is shown right after clearCache returns; no result is checked.
                CacheUtils.clearCache(this);
                ToastUtils.showToast(getApplicationContext(), R.string.clear_cache_success);
                break;
            default:
                break;
        }
    }

    /*****************************************活动监听*******************************************/


    /************************************自定义监听*********************************************/
    /**
     * 通知页面开关控件监听切换事件
     */
    public class NoticeSwitchListener implements SwitchButton.OnCheckedChangeListener {
        /**
         * Edits the shared NotifySetting in place and then syncs it. bindNoticeSettings guarantees
         * that object is non-null before this listener is attached.
         */
        @Override
        public void onCheckedChanged(SwitchButton switchButton, boolean b) {
            ParentsLoginResponse.NotifySetting ns = MainConstants.getParentInfo().getNotify_setting();
            switch (switchButton.getId()) {
                case R.id.setting_notice_sw: // 通知开关
                    // The notification and sound flags are always set to the same "1" or "0" value
                    // from the one switch.
                    ns.setReceive_notify(b ? "1" : "0");
                    ns.setNotify_with_sound(b ? "1" : "0"); //一起开关
                    break;
            }
            // Called for any switch id, not only setting_notice_sw.
            syncNoticeSetting();
        }
    }

    /**
     * 头像点击监听
     */
    private class PopupItemClickListener implements View.OnClickListener {
        /**
         * Handles the three rows of the avatar popup.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.textView_select_local://从磁盘中选择照片
                    Intent imagePicker = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    imagePicker.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // The chosen image comes back under requestPickImage and is then passed to
                    // startCrop.
                    startActivityForResult(imagePicker, requestPickImage);
                    popupWindow.dismiss();
                    break;
                case R.id.textView_select_camera://开启相机拍照
                    // The popup stays open here; onSuccessful dismisses it after launching the
                    // camera, and onFailure leaves it open.
                    permissionUtil.request(Permission.CAMERA);
                    break;
                case R.id.textView_cancel:
                    popupWindow.dismiss();
                    break;

            }
        }
    }

    /**
     * 性别点击监听
     */
    private class SexItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Position 0 sends "M" and position 1 sends "F", so the order of parent_sex_choice must
         * match the labels that onResult shows.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ParentReportSexInput sexInput = new ParentReportSexInput();
            switch (position) {
                case 0:
                    sexInput.gender = "M";
                    sexDialog.dismiss();
                    break;
                case 1:
                    sexInput.gender = "F";
                    sexDialog.dismiss();
                    break;
                default:
                    break;
            }
            // The request is sent for every click; the dialog closes only for positions 0 and 1.
            WebService.get().updateSettingInfo(sexInput.toMap())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<StatusCode>() {
                        // Any gender other than "M" is stored and shown as "F". Network errors are
                        // ignored, so the view keeps its old value.
                        public void onResult(StatusCode statusCode) {
                            if (statusCode.getRetcode() == 0) {
                                if ("M".equals(sexInput.gender)) {
                                    MainConstants.getParentInfo().gender = "M";
                                    // Passing the same object back to setParentInfo stores the
                                    // modified gender in the shared parent info.
                                    MainConstants.setParentInfo(MainConstants.getParentInfo());
                                    sexText.setText(R.string.parent_sex_male);
                                } else {
                                    MainConstants.getParentInfo().gender = "F";
                                    MainConstants.setParentInfo(MainConstants.getParentInfo());
                                    sexText.setText(R.string.parent_sex_female);
                                }
                            }
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(StatusCode statusCode) {
                            onResult(statusCode);
                        }
                    });
        }
    }

    /************************************自定义监听*********************************************/

    /**
     * 绑定家长信息，包括姓名 性别 出生日期 头像 职业
     */
    private void bindParentInfo() {
        // Only the name is guarded against missing parent info; the lines that follow call
        // getParentInfo() without a check.
        nameText = (TextView) findViewById(R.id.name_value);
        if (MainConstants.getParentInfo() != null) {
            nameText.setText(MainConstants.getParentInfo().getName());
        }
        sexText = (TextView) findViewById(R.id.parent_sex);
        String gender = MainConstants.getParentInfo().gender;
        if (!TextUtils.isEmpty(gender)) {
            // "F" shows female and any other non-empty code shows male; an empty code leaves the
            // layout's default text.
            if (gender.equals("F")) {
                sexText.setText(R.string.parent_sex_female);
            } else {
                sexText.setText(R.string.parent_sex_male);
            }
        }
        birthText = (TextView) findViewById(R.id.parent_birth);
        String birth = MainConstants.getParentInfo().birthday;
        if (!TextUtils.isEmpty(birth)) {
            birthText.setText(birth);
        }
        avatarView = (SimpleDraweeView) findViewById(R.id.sd_avatar);
        if (!TextUtils.isEmpty(MainConstants.getParentInfo().getAvatar())) {
            // The avatar string is used directly as an image Uri by the Fresco view.
            Uri uri = Uri.parse(MainConstants.getParentInfo().getAvatar());
            avatarView.setImageURI(uri);
        }
        avatarView.setOnClickListener(this);
        jobText = (TextView) findViewById(R.id.parent_job);
        // Reads career from the snapshot in parentInfo, which initData must already have set.
        String occupation = parentInfo.career;
        if (!TextUtils.isEmpty(occupation)) {
            jobText.setText(occupation);
        }

    }

    /**
     * 绑定通知相关设置
     */
    private void bindNoticeSettings() {
        //通知声音
        voiceTypeText = (TextView) findViewById(R.id.setting_voice_type_name);
        if (MainConstants.getParentInfo().getNotify_setting() != null) {
            String retcode = MainConstants.getParentInfo().getNotify_setting().getNotify_sound();
            // NOTIFY_SOUNDS and the voice_type array are matched by index, so both must list the
            // sounds in the same order. If no code matches, the label keeps its layout text.
            for (int i = 0; i < AnswerLabels.NOTIFY_SOUNDS.length; i++) {
                if (AnswerLabels.NOTIFY_SOUNDS[i].equals(retcode)) {
                    String voiceTypes[] = getResources().getStringArray(R.array.voice_type);
                    String voiceChoiced = voiceTypes[i];
                    voiceTypeText.setText(voiceChoiced);
                    break;
                }
            }
        } else {
            // With no notify setting stored, the label shows the first voice_type entry, which
            // goes with the "default" sound set just below.
            String voiceTypes[] = getResources().getStringArray(R.array.voice_type);
            voiceTypeText.setText(voiceTypes[0]);
        }
        ParentsLoginResponse.NotifySetting ns = MainConstants.getParentInfo().getNotify_setting();
        // Creates the defaults (notifications on, sound on, "default" sound, vibrate off) and
        // stores them in the shared parent info, so later syncs and the switch listener never see
        // null.
        if(ns == null){
            ns = new ParentsLoginResponse.NotifySetting();
            ns.setReceive_notify("1");
            ns.setNotify_with_sound("1");
            ns.setNotify_sound("default");
            ns.setNotify_shake("0");
            MainConstants.getParentInfo().setNotify_setting(ns);
        }
        SwitchButton swbtNotice = (SwitchButton) findViewById(R.id.setting_notice_sw);
        // setChecked runs before the listener is attached, so setting the initial state does not
        // trigger a server sync.
        swbtNotice.setChecked(("1".equals(ns.getReceive_notify())));
        swbtNotice.setOnCheckedChangeListener(new NoticeSwitchListener());

    }

    /**
     * 同步设置到服务器
     */
    private void syncNoticeSetting() {
        // Builds the report from the shared NotifySetting and the parent's pid; callers change
        // that object first.
        ParentsLoginResponse.NotifySetting ns = MainConstants.getParentInfo().getNotify_setting();
        SettingReportInput reportInput = new SettingReportInput();
        reportInput.pid = MainConstants.getParentInfo().getPid();
        reportInput.receive_notify = ns.getReceive_notify();
        reportInput.with_sound = ns.getNotify_with_sound();
        reportInput.sound = ns.getNotify_sound();
        reportInput.vibrate = ns.getNotify_shake();
        WebService.get().saveSettingOption(reportInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusCode>() {
                    public void onResult(StatusCode statusCode) {
                        if (statusCode.getRetcode() == 0) {
                            // On retcode 0 the parent info is stored again and the notification
                            // config is applied. A rejected or failed request still leaves the
                            // change in memory.
                            MainConstants.setParentInfo(MainConstants.getParentInfo());
                            ParentsApplication.configNotification(getApplicationContext(), MainConstants.getParentInfo().getNotify_setting());
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(StatusCode statusCode) {
                        onResult(statusCode);
                    }
                });
    }

    private void showLogoutDialog() {
        // The confirm button logs out through ParentsUtils, then closes this screen and the
        // dialog.
        CommonDialog.Builder2 builder = new CommonDialog.Builder2(this);
        builder.setTitle(R.string.parent_logout_prompt_title);
        builder.setLayout(R.layout.item_logout_prompt__view);
        builder.setMessage(R.string.parent_logout_prompt_message);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
            ParentsUtils.logout(this);
            finish();
            dialog.dismiss();
        });
        builder.create().show();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showAvatarPicker() {
        // The popup fills the screen; its visible list sits at the bottom and the rest acts as a
        // backdrop.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.teacher_popwindow_list, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        view.findViewById(R.id.textView_select_local).setOnClickListener(new PopupItemClickListener());
        view.findViewById(R.id.textView_select_camera).setOnClickListener(new PopupItemClickListener());
        view.findViewById(R.id.textView_cancel).setOnClickListener(new PopupItemClickListener());
        // A tap released above the top edge of popupwindow_linearlayout closes the popup. For
        // example, with that top at 1200 px, lifting at y=800 dismisses it and y=1300 does not.
        // Returning true consumes every touch on the backdrop.
        view.setOnTouchListener((v, event) -> {
            int height = v.findViewById(R.id.popupwindow_linearlayout).getTop();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < height) {
                    popupWindow.dismiss();
                }
            }
            return true;
        });

        popupWindow.setAnimationStyle(R.style.teacher_popwindow_animation);
        // center_view is used only as the anchor window; the popup is placed at the bottom of the
        // screen.
        popupWindow.showAtLocation((View) findViewById(R.id.center_view), Gravity.BOTTOM, 0, 0);
    }

    private void showSexDialog() {
        // A new dialog is built each time; the field is replaced so the item listener dismisses
        // the current one.
        sexDialog = new ItemPopupWindow(this);
        String items[] = getResources().getStringArray(R.array.parent_sex_choice);
        sexDialog.setItems(items);
        sexDialog.show(findViewById(R.id.center_view), Gravity.BOTTOM, 0, 0);
        sexDialog.setOnItemClickListener(new SexItemClickListener());
    }

    private void showBirthPicker() {
        TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Allows only the last 50 years up to the current year: for current year Y, the range is
        // Y-50 to Y.
        pvTime.setRange(year - 50, year);

        // parseBirthday returns the current date when no birthday is stored, and null when the
        // stored one cannot be parsed.
        pvTime.setTime(parseBirthday(MainConstants.getParentInfo().birthday));
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(date -> {
            // The selected date is formatted as yyyy-MM-dd, the same form parseBirthday reads.
            String birthday = formatDate(date);
            ParentReportBirthInput parentReportBirthInput = new ParentReportBirthInput();
            parentReportBirthInput.birth = birthday;
            WebService.get().updateSettingInfo(parentReportBirthInput.toMap())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<StatusCode>() {
                        public void onResult(StatusCode statusCode) {
                            if (statusCode.getRetcode() == 0) {
                                // The cached birthday and its label change only after the server
                                // returns retcode 0; errors are ignored.
                                MainConstants.getParentInfo().birthday = birthday;
                                MainConstants.setParentInfo(MainConstants.getParentInfo());
                                birthText.setText(birthday);
                            }
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(StatusCode statusCode) {
                            onResult(statusCode);
                        }
                    });

        });

        pvTime.show();
    }

    private String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * 处理裁剪后的图像
     */
    private void handleCropResult(Intent picData) {
        // startCrop asks for return-data, so the cropped bitmap arrives as the "data" parcelable
        // in the extras rather than as a file.
        Bundle extras = picData.getExtras();
        if (extras != null) {
            Bitmap photos = extras.getParcelable("data");
            if (photos != null) {
                FileOutputStream fileOutputStream = null;
                // Each crop overwrites the same parents.jpg in internal app storage.
                File file = new File(getApplicationContext().getFilesDir() + "/parents.jpg");
                try {
                    fileOutputStream = new FileOutputStream(file);
                    // JPEG quality 50 keeps the upload small; avatarPath is set only after
                    // compress has run without throwing.
                    photos.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
                    avatarPath = file.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                            // The bitmap is recycled only when the stream was opened, and after
                            // the file has been written.
                            photos.recycle();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The upload token is requested whether or not the file write succeeded;
                // uploadAvatar checks avatarPath before uploading.
                QiNiuTokenInput getQiNiuTokenInput = new QiNiuTokenInput();
                getQiNiuTokenInput.resource_type = "img";
                WebService.get().getQiniuToken(getQiNiuTokenInput.toMap())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<QiNiuToken>() {
                            public void onResult(QiNiuToken qiNiuToken) {
                                uploadAvatar(qiNiuToken);
                            }

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils.showToast(getApplicationContext(), R.string.modify_fail);
                            }

                            @Override
                            public void onNext(QiNiuToken qiNiuToken) {
                                onResult(qiNiuToken);
                            }
                        });
            }
        }
    }

    /**
     * 开启图像裁剪活动
     */
    private void startCrop(Uri uri) {
        // Uses the system crop action with a square 1:1 ratio and a 320×320 output returned
        // inline. The read grant lets the crop app open FileProvider content Uris.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCrop);
    }

    private void openJobActivity() {
        Intent intent = new Intent(this, ParentSelectJobActivity.class);
        String occuption = parentInfo.career;
        // The index of the current career in parent_occupation_item is sent so the job screen can
        // preselect it. It stays -1 when the career is empty or not in the list; when duplicates
        // exist, the last match wins.
        int index = -1;
        if (!TextUtils.isEmpty(occuption)) {
            String[] occupations = getResources().getStringArray(R.array.parent_occupation_item);
            for (int i = 0; i < occupations.length; i++) {
                if (occuption.equals(occupations[i])) {
                    index = i;
                }
            }
        }
        intent.putExtra("position", index);
        intent.putExtra("career", occuption);
        startActivityForResult(intent, requestJob);
    }

    /**
     * 上传用户头像地址
     */
    public void uploadAvatar(QiNiuToken qiNiuToken) {
        // Only a retcode-0 token is used, and the method returns silently when the token or
        // avatarPath is empty.
        if (qiNiuToken.retcode == 0) {
            final String uptoken = qiNiuToken.uptoken;
            if (TextUtils.isEmpty(uptoken) || TextUtils.isEmpty(avatarPath)) {
                return;
            }
            UploadManager uploadManager = new UploadManager(WebService.QINIU_CONFIG);
            // A null key lets the storage service choose the object key; the response's "key" is
            // appended to QINIUDOMIN to form the public avatar URL.
            uploadManager.put(avatarPath, null, uptoken, (key, info, response) -> {
                try {
                    final String avatarUrl = WebService.QINIUDOMIN + response.getString("key");
                    UploadParenetAvatarInput input = new UploadParenetAvatarInput();
                    // The avatar URL is reported with parentId from the intent extra, not with the
                    // pid from the shared parent info.
                    input.pid = parentId;
                    input.url = avatarUrl;
                    WebService.get().changeSetting(input.toMap())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<StatusCode>() {

                                public void onResult(StatusCode statusCode) {
                                    updateAvatar(statusCode, avatarUrl);
                                }

                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    ToastUtils.showToast(getApplicationContext(), R.string.modify_fail);
                                }

                                @Override
                                public void onNext(StatusCode statusCode) {
                                    onResult(statusCode);
                                }
                            });
                } catch (Exception e) {
                    ToastUtils.showToast(getApplicationContext(), R.string.modify_fail);
                }
            }, null);

        }
    }

    /**
     * A non-zero retcode shows the failure toast. On success the view, the shared parent info and
     * its stored copy all take the new URL.
     */
    public void updateAvatar(StatusCode statusCode, String url) {
        if (statusCode.getRetcode() != 0) {
            ToastUtils.showToast(getApplicationContext(), R.string.modify_fail);
        } else {
            avatarView.setImageURI(Uri.parse(url));
            MainConstants.getParentInfo().setAvatar(url);
            MainConstants.setParentInfo(MainConstants.getParentInfo());
            ToastUtils.showToast(getApplicationContext(), R.string.modify_success);
        }
    }

}
