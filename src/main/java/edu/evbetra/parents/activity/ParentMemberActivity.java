/*
 * Shows a child's subscribed subject products and benefit icons, and lets the parent switch to
 * another child. The child comes from the intent extra "child" or, failing that, the first child
 * of the logged-in parent. setContentView fills the header from it, and every onResume reloads the
 * product list from the server. loadProducts keeps only items with status 1 and producttype 1,
 * shows them in SubjectAdapter and enables or disables all benefit icons together. The filtered
 * list and the current child are passed on to the detail and benefit screens. Picking a child in
 * the selector dialog replaces child, refreshes the header and reloads.
 */
package edu.evbetra.parents.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.R;
import edu.evbetra.library.adapter.BaseRecyclerAdapter2;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.QueryMemberProductInput;
import edu.evbetra.parents.model.membership.MemberProduct;
import edu.evbetra.parents.model.membership.ProductItem;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

// 会员首页
public class ParentMemberActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Last filtered result of loadProducts, declared as ArrayList so it can go into an Intent as a
     * Serializable extra; it is replaced, never appended to, on each successful load.
     */
    private ArrayList<ProductItem> productList;

    private SimpleDraweeView childPhoto;

    private TextView childName;

    private View changeIcon;

    /**
     * Benefit icons built in setContentView; loadProducts enables or disables them as one group,
     * so their order has no effect.
     */
    private List<ImageView> identityIcons;

    private SubjectAdapter subjectAdapter;

    /**
     * Child whose products are shown; its cuid is sent as the query's suid, and the selector
     * dialog reassigns it.
     */
    private ParentsLoginResponse.Children child;

    /**
     * Kept as a field so the child adapter's click handler can dismiss the dialog it belongs to.
     */
    private Dialog changeDialog;

    /**
     * Requests the products of the current child off the main thread and handles the reply on the
     * main thread, so the adapter and icons can be touched directly; a progress dialog stays up
     * until either handleProducts or onError runs.
     */
    private void loadProducts() {
        showProgressDialog(R.string.loading);
        QueryMemberProductInput input = new QueryMemberProductInput();
        input.suid = child.cuid;
        WebService.get().getMemberProduct(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    // A non-zero retcode counts as "no product" and leaves the list and icons as
                    // they were; otherwise a fresh list replaces the adapter's items.
                    public void handleProducts(MemberProduct memberProduct) {
                        dismissProgressDialog();
                        if (memberProduct.getRetcode() != 0) {
                            Toast.makeText(getApplicationContext(), R.string.have_no_product, Toast.LENGTH_SHORT).show();
                        } else {
                            productList = new ArrayList<ProductItem>();
                            // Set true if any kept item has member_status 1; for example kept
                            // items with member_status 0 and 1 give true, and an empty result
                            // gives false.
                            boolean hasMember = false;
                            for(ProductItem productItem : memberProduct.getProducts()) {
                                // Only items with both status 1 and producttype 1 are shown; an
                                // item with status 1 but producttype 2 is skipped.
                                if (1 != productItem.status) {
                                    continue;
                                }

                                if (1 != productItem.producttype) {
                                    continue;
                                }

                                productList.add(productItem);
                                if (productItem.member_status == 1) {
                                    hasMember = true;
                                }
                            }
                            subjectAdapter.setItems(productList);
                            // Every icon gets the same enabled state, so one active membership
                            // lights all benefits.
                            for (ImageView imageView : identityIcons) {
                                imageView.setEnabled(hasMember);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing failures show the same message as a non-zero retcode,
                        // and the previous list stays on screen.
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), R.string.have_no_product, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Object o) {
                        // The subscriber is raw, so each emitted value is cast here before
                        // handling.
                        handleProducts((MemberProduct) o);
                    }
                });
    }

    /**
     * Does nothing with fewer than two children, matching the rule that hides the change icon in
     * setContentView.
     */
    private void showChildSelector(List<ParentsLoginResponse.Children> children) {
        if (children == null || children.size() < 2) {
            return;
        }

        // Leaves out the child already shown, so with three children the dialog lists two.
        List<ParentsLoginResponse.Children> newChildren = new ArrayList<ParentsLoginResponse.Children>();
        for (ParentsLoginResponse.Children item : children) {
            if (item.getCid() != child.getCid()) {
                newChildren.add(item);
            }
        }

        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.select_child_member_pop_view, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.child_select_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Horizontal gap on each side is a twenty-fifth of the screen width; on a 1080 px
                // wide screen that is 43 px left and 43 px right.
                outRect.left = MainConstants.screenWidth/25;
                outRect.right = outRect.left;
            }
        });
        ChildSelectAdapter adapter = new ChildSelectAdapter(this, newChildren);
        recyclerView.setAdapter(adapter);

        // A new dialog is created each time and stored in changeDialog, replacing the previous
        // reference.
        changeDialog = new Dialog(this, R.style.dialog_style);
        changeDialog.setContentView(view);
        changeDialog.show();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_parent_member;
    }

    @Override
    protected void initData() {
        // Falls back to the parent's first child when no child extra is given; with no children at
        // all, child stays null.
        child = (ParentsLoginResponse.Children) getIntent().getSerializableExtra("child");
        if (child == null) {
            // 默认选中第一个孩子
            if (MainConstants.getParentInfo().getChildren().size() > 0) {
                child = MainConstants.getParentInfo().getChildren().get(0);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_renew:
                Intent intentRenew = new Intent(this, ParentMemberDetailActivity.class);
                // Both target screens receive the current productList and child, so they start
                // from what this screen last loaded.
                intentRenew.putExtra("productList", productList);
                intentRenew.putExtra("child", child);
                startActivity(intentRenew);
                break;
            case R.id.parent_title_back:
                finish();
                break;
            case R.id.user_change:
                // Uses the parent's full child list; showChildSelector removes the current child
                // itself.
                showChildSelector(MainConstants.getParentInfo().getChildren());
                break;
            case R.id.user_identity:
                Intent intentIdentity = new Intent(this, ParentMemberProductActivity.class);
                intentIdentity.putExtra("productList", productList);
                intentIdentity.putExtra("child", child);
                startActivity(intentIdentity);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the list each time the screen comes back, for example after
        // returning from the renew screen.
        loadProducts();
    }

    @Override
    protected void setContentView() {
        // Reads child for the avatar and name, so child must already be set when this runs.
        RecyclerView subjectRecyclerView = (RecyclerView) findViewById(R.id.recycler_member_subject);
        subjectRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        subjectAdapter = new SubjectAdapter(new ArrayList<ProductItem>());
        subjectRecyclerView.setAdapter(subjectAdapter);

        findViewById(R.id.action_renew).setOnClickListener(this);
        findViewById(R.id.user_change).setOnClickListener(this);

        childPhoto = (SimpleDraweeView) findViewById(R.id.child_photo);
        childPhoto.setImageURI(Uri.parse(child.getChildavatar()));
        childName = (TextView) findViewById(R.id.child_name);
        childName.setText(child.getName());
        changeIcon = findViewById(R.id.icon_change);
        // The change icon is shown only when there are at least two children, the same threshold
        // showChildSelector requires.
        if (MainConstants.getParentInfo().getChildren() != null && MainConstants.getParentInfo().getChildren().size() >= 2) {
            changeIcon.setVisibility(View.VISIBLE);
        } else {
            changeIcon.setVisibility(View.GONE);
        }

        findViewById(R.id.user_identity).setOnClickListener(this);

        // 权益状态显示
        identityIcons = new ArrayList<ImageView>();
        identityIcons.add((ImageView)findViewById(R.id.icon_free_advertise));
        identityIcons.add((ImageView)findViewById(R.id.icon_diagnostic_analysis));
        identityIcons.add((ImageView)findViewById(R.id.icon_member_identity));
        identityIcons.add((ImageView)findViewById(R.id.icon_subject_statistics));
        identityIcons.add((ImageView)findViewById(R.id.icon_intelligent_read));
        identityIcons.add((ImageView)findViewById(R.id.icon_knowledge_video));
        identityIcons.add((ImageView)findViewById(R.id.icon_lesson_share));
        identityIcons.add((ImageView)findViewById(R.id.icon_chapter_video));
        identityIcons.add((ImageView)findViewById(R.id.icon_solve_video));
        identityIcons.add((ImageView)findViewById(R.id.icon_text_parse));
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back).setOnClickListener(this);
    }

    class SubjectAdapter extends BaseRecyclerAdapter2 {
        public SubjectAdapter(List<ProductItem> productList) {
            super(productList);
        }

        /**
         * Delegates to newViewHolder, so the holder type is decided in one place.
         */
        @Override protected RecyclerView.ViewHolder createViewHolder(View view) {
            return newViewHolder(view);
        }

        public void bindSubject(SubjectViewHolder subjectHolder, int pos) {
            ProductItem productItem = (ProductItem) getItems().get(pos);

            // Hides the divider under the last row only; with three items, position 2 has no
            // divider.
            if (pos == getItems().size()-1) {
                subjectHolder.divider.setVisibility(View.GONE);
            } else {
                subjectHolder.divider.setVisibility(View.VISIBLE);
            }
            subjectHolder.photo.setImageURI(Uri.parse(productItem.img));
            // Label text depends on status first, then member_status; open memberships also show
            // the formatted expiry time.
            if (productItem.status != 1) {
                subjectHolder.label.setText(getString(R.string.member_subject_disable, productItem.subject_name));
            } else {
                if (productItem.member_status == 1) {
                    subjectHolder.label.setText(getString(R.string.member_subject_open, productItem.subject_name, ParentsUtils.formatDate(productItem.efficacious_time)));
                } else {
                    subjectHolder.label.setText(getString(R.string.member_subject_close, productItem.subject_name));
                }
            }
        }

        @Override protected int getLayoutId() {
            return R.layout.item_member_subject_status;
        }

        protected SubjectViewHolder newViewHolder(View view) {
            return new SubjectViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindSubject((SubjectViewHolder)viewHolder, i);
        }
    }

    class SubjectViewHolder extends RecyclerView.ViewHolder {
        public View divider;
        public SimpleDraweeView photo;
        public TextView label;

        public SubjectViewHolder(View itemView) {
            super(itemView);
            photo = (SimpleDraweeView) itemView.findViewById(R.id.photo);
            label = (TextView) itemView.findViewById(R.id.text);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    private class ChildSelectAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<ParentsLoginResponse.Children> children;

        public ChildSelectAdapter(Context context, List<ParentsLoginResponse.Children> children) {
            this.context = context;
            this.children = children;
        }

        /**
         * Inflates with the parent but does not attach, so RecyclerView can lay out the row
         * itself.
         */
        public ChildViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_child_name_avatar, parent, false);
            return new ChildViewHolder(view);
        }

        public void bindHolder(ChildViewHolder holder, final int position) {
            // position is final so the click handler can read the same child again when it fires.
            final ParentsLoginResponse.Children child = children.get(position);
            if (child != null) {
                holder.avatar.setImageURI(Uri.parse(child.getChildavatar()));
                holder.nameText.setText(child.getName());
                holder.avatar.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // Switching the child updates the activity field, closes the dialog,
                        // refreshes the header and reloads products for the new child.
                        ParentMemberActivity.this.child = children.get(position);
                        changeDialog.dismiss();
                        childPhoto.setImageURI(Uri.parse(ParentMemberActivity.this.child.getChildavatar()));
                        childName.setText(ParentMemberActivity.this.child.getName());
                        loadProducts();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return children != null ? children.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindHolder((ChildViewHolder)viewHolder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }
    }

    private class ChildViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView nameText;

        public ChildViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView)itemView.findViewById(R.id.child_avatar);
            nameText = (TextView)itemView.findViewById(R.id.text_name);
        }
    }
}
