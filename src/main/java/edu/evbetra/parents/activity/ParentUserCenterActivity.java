package edu.evbetra.parents.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;

import edu.evbetra.R;
import edu.evbetra.library.AnswerLabels;
import edu.evbetra.library.adapter.BaseRecyclerAdapter2;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.SupportBaseActivity;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.mall.ui.MallUtil;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.CheckInInfo;
import edu.evbetra.parents.model.FetchUnReadMessageInput;
import edu.evbetra.parents.model.QueryMemberProductInput;
import edu.evbetra.parents.model.UnReadMessageInfo;
import edu.evbetra.parents.model.membership.MemberProduct;
import edu.evbetra.parents.model.membership.ProductItem;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.view.dialog.CheckInDialog;
import edu.evbetra.parents.view.dialog.CommonDialog;
import edu.evbetra.parents.view.dialog.GrayscalePostprocessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * User center. It shows the parent and the selected child, the unread message count, the check-in
 * state and member products. The current child is kept in preferences as JSON and re-checked
 * against the parent's children on every resume.
 */
public class ParentUserCenterActivity extends SupportBaseActivity implements View.OnClickListener {

    /**
     * The two request codes only need to differ from each other, because onActivityResult routes
     * on them.
     */
    private final int REQUEST_SETTING = 8;
    private final int REQUEST_MODIFY_PHONE = 2;

    private SimpleDraweeView avatarView;

    private TextView nameText;
    private TextView classText;

    private TextView phoneText;

    //当前孩子，缓存后在onResume()还会使用
    private ParentsLoginResponse.Children currentChild;
    //主存中的家长信息,该Activity中多个地方用到。
    private ParentsLoginResponse parentInfo;
    //消息未读数
    private TextView messageBadge;
    //签到按钮
    private TextView signText;
    //商品列表适配器
    private ProductAdapter2 productAdapter;
    //将当前孩子信息写入缓存
    private void saveCurrentChild(ParentsLoginResponse.Children child){
        // Stored as JSON under CURRENT_CHILD. onResume parses it back with Gson into the same
        // type.
        String nChild = new Gson().toJson(child);
        PreferencesUtils.putString(this, PreferencesUtils.CURRENT_CHILD, nChild);
    }

    private void hideActionBar(){
        findViewById(R.id.bind_phone).setOnClickListener(this);
        phoneText = (TextView)findViewById(R.id.tv_phone);
        messageBadge = (TextView)findViewById(R.id.message_tv);
        avatarView = (SimpleDraweeView)findViewById(R.id.user_icon);
        nameText = (TextView)findViewById(R.id.parent_name);
        classText = (TextView)findViewById(R.id.tv_class);
        ImageView vipFlag = (ImageView)findViewById(R.id.vip_flag);
        // Requires parentInfo, set in setContentView2, with a non-null in_used_subject_ids. The
        // VIP flag shows when the parent has any subject ids at all.
        if(parentInfo.in_used_subject_ids.size() > 0){
            vipFlag.setVisibility(View.VISIBLE);
        }else{
            vipFlag.setVisibility(View.GONE);
        }
        TextView integralText = (TextView)findViewById(R.id.parent_integral);
        integralText.setText(getString(R.string.parent_integral_total, parentInfo.integral));
        String phone = PreferencesUtils.getString(getApplicationContext(), AnswerLabels.UpdatePreferenceKeys.PHONE, "");
        phoneText.setText(ParentsUtils.maskPhone(phone));

        signText = (TextView) findViewById(R.id.sign);
        signText.setOnClickListener(this);
        // The label reflects today's check-in state, and checkIn switches it after a successful
        // call.
        signText.setText(MainConstants.getParentInfo().is_today_check_in ?
                R.string.parent_sign : R.string.parent_checkin);

        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recycler_product);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item, including the last, gets the same right gap.
                outRect.right = getResources().getDimensionPixelSize(R.dimen.dimen_dp_12);
            }
        });
        // Starts empty. fetchMemberProducts fills it on each resume.
        productAdapter = new ProductAdapter2(new ArrayList<>());
        recyclerView.setAdapter(productAdapter);
    }
    //名字、班级显示
    private void setupNameAndClass(){
        // Name and class are shown only when both the child's name and school name are present;
        // otherwise both fields are blanked.
        if(currentChild.getName() != null && currentChild.school_name != null){
            nameText.setText(getString(R.string.parent_name_format, currentChild.getName()));
            String clazz = currentChild.school_name + currentChild.grade_name + currentChild.class_name;
            classText.setText(clazz);
        }else{
            nameText.setText("");
            classText.setText("");
        }
    }
    //所有条目的点击事件的绑定
    private void bindClickListeners(){
        findViewById(R.id.setting).setOnClickListener(this);

        findViewById(R.id.view_coupon).setOnClickListener(this);
        findViewById(R.id.view_member_center).setOnClickListener(this);
        findViewById(R.id.view_order).setOnClickListener(this);
        findViewById(R.id.view_child).setOnClickListener(this);
        findViewById(R.id.view_message).setOnClickListener(this);
        findViewById(R.id.view_subject).setOnClickListener(this);
        findViewById(R.id.view_mall).setOnClickListener(this);
    }

    //载入缓存的信息，初始化currentChild
    private void loadCurrentChild(){
        List<ParentsLoginResponse.Children> list = MainConstants.getParentInfo().getChildren();
        // With no linked children, the stored child is cleared and a blank Children object is
        // used. This keeps later reads such as currentChild.cuid in the fetch calls from hitting
        // null. The add-child dialog is then shown.
        if(list == null || list.size() == 0){//该家长没有关联孩子
            PreferencesUtils.putString(this, PreferencesUtils.CURRENT_CHILD, "");
            currentChild = new ParentsLoginResponse.Children();
            showAddChildDialog();
        }else{//该家长有关联孩子
            // onResume sets currentChild to null when the stored child is missing or no longer in
            // the list. Only then is the first child chosen and written back as the new current
            // child.
            if(currentChild == null){
                currentChild = MainConstants.getParentInfo().getChildren().get(0);
                saveCurrentChild(currentChild);
            }
        }
        setupNameAndClass();
    }

    //获取消息数目
    private void fetchUnreadMessages(){
        FetchUnReadMessageInput input = new FetchUnReadMessageInput();
        input.suid = currentChild.cuid;
        WebService.get().getUnreadMessageCount(input.toMap())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<UnReadMessageInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ParentsUtils.handleNetworkError(getApplicationContext(), e);
            }

            @Override
            public void onNext(UnReadMessageInfo messageInfo) {
                //消息小红点渲染
                if(messageInfo.retcode == 0){
                    // The badge shows the sum of all five notice counts.
                    int total = messageInfo.data.news_notice + messageInfo.data.teacher_notice
                            + messageInfo.data.task_notice + messageInfo.data.coupon_notice + messageInfo.data.report_notice;
                    if(total != 0){
                        messageBadge.setVisibility(View.VISIBLE);
                        // Above 99 a fixed text replaces the number. For example, 60 + 50 = 110
                        // shows that text, while 42 shows "42".
                        if(total > 99){
                            messageBadge.setText(R.string.text_too_more_message);
                        }else{
                            messageBadge.setText(String.valueOf(total));
                        }
                    }else{
                        messageBadge.setVisibility(View.GONE);
                    }
                    // The total is kept globally, and the "refresh_ui" broadcast lets receivers of
                    // that action update. A non-zero retcode leaves the badge as it was.
                    MainConstants.setUnCheckMessageCount(total);
                    //更新UI
                    Intent intent = new Intent();
                    intent.setAction("refresh_ui");
                    sendBroadcast(intent);
                }
            }
        });
    }

    private void fetchMemberProducts() {
        showProgressDialog(R.string.loading);
        QueryMemberProductInput input = new QueryMemberProductInput();
        input.suid = currentChild.cuid;
        WebService.get().getMemberProduct(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MemberProduct>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(MemberProduct memberProduct) {
                        dismissProgressDialog();
                        if (memberProduct.getRetcode() == 0) {
                            List<ProductItem> items = new ArrayList<>();
                            for (ProductItem item : memberProduct.getProducts()) {
                                // Only products with status 1 are listed. A non-zero retcode or an
                                // error keeps the current list.
                                if (item.status == 1) {
                                    items.add(item);
                                }
                            }
                            productAdapter.setItems(items);
                        }
                    }
                });
    }

    //添加孩子对话框
    private void showAddChildDialog(){
        CommonDialog.Builder2 builder = new CommonDialog.Builder2(this);
        builder.setTitle(R.string.important_hint);
        builder.setMessage(R.string.liked_child_text);
        builder.setLayout(R.layout.liked_child_window);
        builder.setPositiveButton(R.string.go_to_add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //跳转到添加孩子页面，后续操作
                Intent intent = new Intent(ParentUserCenterActivity.this, ParentChildActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.exit_login,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Logs out and closes this screen.
                        ParentsUtils.logout(ParentUserCenterActivity.this);
                        finish();
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void openModifyPhone(){
        Intent intent = new Intent(this, ModifyActivity.class);
        intent.putExtra("action", "phone");
        startActivityForResult(intent, REQUEST_MODIFY_PHONE);
    }

    private void openMemberCenter(){
        // With no children, the add-child dialog is shown instead of opening the member center.
        if(MainConstants.getParentInfo().getChildren().size() < 1){
            showAddChildDialog();
        }else{
            Intent intent = new Intent(this, ParentMemberActivity.class);
            intent.putExtra("child", currentChild);
            startActivity(intent);
        }
    }

    private void openSettings(){
        Intent intent = new Intent(this, ParentSettingActivity.class);
        intent.putExtra("pid", parentInfo.getPid());
        startActivityForResult(intent, REQUEST_SETTING);
    }

    private void checkIn(){
        WebService.get().getCheckInInfo()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<CheckInInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(CheckInInfo checkInInfo) {
                // 20004 is handled like success: the dialog is shown and today's check-in is
                // marked done. In that case the dialog receives keepdays instead of pluscoins.
                // Other codes show the server message, and network errors are ignored.
                if (checkInInfo.retcode == 0 || checkInInfo.retcode == 20004) {
                    CheckInDialog dialog = new CheckInDialog();
                    dialog.setHost(ParentUserCenterActivity.this,
                            getSupportFragmentManager());
                    dialog.setCheckedDays(checkInInfo.retcode == 20004 ? checkInInfo.keepdays : checkInInfo.pluscoins);
                    dialog.showDialog();
                    MainConstants.getParentInfo().is_today_check_in = true;
                    signText.setText(R.string.parent_sign);
                } else {
                    ToastUtils.showToast(getApplicationContext(),
                            checkInInfo.msg);
                }
            }
        });
    }
    @Override
    protected int getContentLayout() {
        return R.layout.parent_activity_user_center;
    }

    @Override
    protected void initData() {
        hideActionBar();
        bindClickListeners();
    }

    @Override
    protected void setHeader() {
    }

    @Override
    protected void setContentView2() {
        parentInfo = MainConstants.getParentInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        switch (requestCode){
            //家长更改手机号
            case REQUEST_MODIFY_PHONE:
                // Only updates when data is returned. The new number is masked the same way as on
                // first load.
                if(data != null){
                    phoneText.setText(ParentsUtils.maskPhone(data.getStringExtra("phone")));
                }
                break;
            case REQUEST_SETTING:
                // A result code of 1 from settings closes this screen as well.
                if (1 == resultCode){
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.bind_phone:
                openModifyPhone();
                break;
            case R.id.setting:
                openSettings();
                break;
            case R.id.sign:
                // Once today's check-in is marked, taps no longer send a request.
                if (!MainConstants.getParentInfo().is_today_check_in) {
                    checkIn();
                }
                break;
            case R.id.view_child:
                Intent intent99 = new Intent(this, ParentChildActivity.class);
                startActivity(intent99);
                break;
            case R.id.view_coupon:
                Intent intentCoupon = new Intent(this, CouponActivity.class);
                intentCoupon.putExtra("child", currentChild);
                startActivity(intentCoupon);
                break;
            case R.id.view_mall:
                MallUtil.go2MallHome(this);
                break;
            case R.id.view_member_center:
                openMemberCenter();
                break;
            case R.id.view_message:
                Intent intentMessage = new Intent(this, ParentMessageActivity.class);
                startActivity(intentMessage);
                break;
            case R.id.view_order:
                Intent intent = new Intent(this, OrderActivity.class);
                intent.putExtra("child", currentChild);
                startActivity(intent);
                break;
            case R.id.view_subject:
                Intent intent1 = new Intent(this, SubjectStatisticsActivity.class);
                startActivity(intent1);
                break;
        }
    }
    @Override
    protected void onResume(){
        super.onResume();
        if (!TextUtils.isEmpty(MainConstants.getParentInfo().getAvatar())) {
            Uri uri = Uri.parse(MainConstants.getParentInfo().getAvatar());
            avatarView.setImageURI(uri);
        }
        // This local variable shadows the field, so "this." refers to the field.
        String currentChild = PreferencesUtils.getString(this, PreferencesUtils.CURRENT_CHILD);
        // The stored child is kept only if a child with the same cid is still in the parent's
        // list. Otherwise currentChild becomes null and loadCurrentChild picks the first child.
        if(!TextUtils.isEmpty(currentChild)){
            this.currentChild = new Gson().fromJson(currentChild, ParentsLoginResponse.Children.class);
            List<ParentsLoginResponse.Children> children = MainConstants.getParentInfo().getChildren();
            if(children != null && children.size() > 0){
                boolean flag = false;
                for (ParentsLoginResponse.Children child : children){
                    if(child.getCid() == this.currentChild.getCid()){
                        flag = true;
                        break;
                    }
                }
                if(!flag){
                    this.currentChild = null;
                }
            }else{
                this.currentChild = null;
            }
            if(this.currentChild != null){
                setupNameAndClass();
            }
        }else{
            this.currentChild = null;
        }
        //载入缓存
        loadCurrentChild();
        fetchUnreadMessages();
        fetchMemberProducts();
    }

    class ProductAdapter2 extends BaseRecyclerAdapter2<ProductItem, ProductViewHolder> {

        /**
         * One postprocessor instance is shared by all items.
         */
        private final GrayscalePostprocessor lockedImageOptions = new GrayscalePostprocessor();

        public ProductAdapter2(Collection<ProductItem> items) {
            super(items);
        }

        @Override
        protected ProductViewHolder createViewHolder(View view) {
            return wrapViewHolder(view);
        }

        public void bindProductItem(ProductViewHolder holder, int position) {
            final ProductItem item = getItems().get(position);
            if (!TextUtils.isEmpty(item.img)) {
                // Products with member_status other than 1 are drawn through the grayscale
                // postprocessor. An empty img leaves the image view untouched.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.img))
                        .setPostprocessor(item.member_status == 1 ? null : lockedImageOptions)
                        .build();
                com.facebook.drawee.controller.AbstractDraweeController controller =
                        com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                                .setImageRequest(request).build();
                holder.imageView.setController(controller);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // currentChild is read when the item is tapped, so the child current at that
                    // moment is passed.
                    Intent intent = new Intent(ParentUserCenterActivity.this, ParentMemberProductActivity.class);
                    intent.putExtra("child", currentChild);
                    startActivity(intent);
                }
            });
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_user_center_product;
        }

        protected ProductViewHolder wrapViewHolder(View view) {
            return new ProductViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ProductViewHolder holder, int position) {
            bindProductItem(holder, position);
        }
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView imageView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.image);
        }
    }

}
