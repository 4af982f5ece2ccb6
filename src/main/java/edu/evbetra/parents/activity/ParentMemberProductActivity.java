/*
 * Lists the benefit products of one child with their open, closed or disabled state. initData
 * takes the child and the product list from the intent and keeps items with status 1 and
 * producttype 1; setContentView shows them at once, then loadProducts asks the server again. A
 * successful reply replaces the list with every item of status 1, of any producttype; a failed one
 * leaves the intent's list shown. ProductAdapter2 draws each row from status, member_status and
 * efficacious_time.
 */
package edu.evbetra.parents.activity;

import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.R;
import edu.evbetra.library.adapter.BaseRecyclerAdapter2;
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

// 会员权益
public class ParentMemberProductActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Starting list filtered from the intent in initData; it is shown only until loadProducts
     * replaces the adapter's items.
     */
    private List<ProductItem> products;

    private ParentsLoginResponse.Children child;

    private ProductAdapter2 productAdapter;

    /**
     * Same request as on the member home screen, sent with the child's cuid as suid; the reply is
     * handled on the main thread.
     */
    private void loadProducts() {
        showProgressDialog(R.string.loading);
        QueryMemberProductInput input = new QueryMemberProductInput();
        input.suid = child.cuid;
        WebService.get().getMemberProduct(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    public void handleProducts(MemberProduct memberProduct) {
                        dismissProgressDialog();
                        // Only a zero retcode updates the list; other codes and errors change
                        // nothing and show no message.
                        if (memberProduct.getRetcode() == 0) {
                            List<ProductItem> products = new ArrayList<ProductItem>();
                            for(ProductItem productItem : memberProduct.getProducts()) {
                                // Unlike initData, this filter ignores producttype, so the server
                                // result can hold more items than the intent's list.
                                if (productItem.status != 1) {
                                    continue;
                                }
                                products.add(productItem);
                            }
                            productAdapter.setItems(products);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures only close the progress dialog, leaving the intent's list in
                        // place.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleProducts((MemberProduct) o);
                    }
                });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_parent_member_product;
    }

    @Override
    protected void initData() {
        // products is created before reading the extras, so it is empty, not null, when no
        // productList was passed.
        products = new ArrayList<ProductItem>();
        child = (ParentsLoginResponse.Children) getIntent().getSerializableExtra("child");
        List<ProductItem> list =  (List<ProductItem>) getIntent().getSerializableExtra("productList");
        if (list != null) {
            for (ProductItem item : list) {
                // Same status and producttype rule as the list filtered on the member home screen.
                if (1 != item.status) {
                    continue;
                }

                if (1 != item.producttype) {
                    continue;
                }

                products.add(item);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.parent_title_back_img:
                finish();
                break;
        }
    }

    @Override
    protected void setContentView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_product);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        productAdapter = new ProductAdapter2(new ArrayList<ProductItem>());
        recyclerView.setAdapter(productAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The bottom offset is the top offset set by the base call plus the 16 dp
                // dimension, giving a fixed gap under each row.
                outRect.bottom = outRect.top + getResources().getDimensionPixelSize(R.dimen.dimen_dp_16);
            }
        });

        // The intent's list is shown first so the screen has content while loadProducts runs.
        productAdapter.setItems(products);
        loadProducts();
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back_img).setOnClickListener(this);
    }

    class ProductAdapter2 extends BaseRecyclerAdapter2 {
        public ProductAdapter2(List<ProductItem> productList) {
            super(productList);
        }

        @Override protected RecyclerView.ViewHolder createViewHolder(View view) {
            return newViewHolder(view);
        }

        public void bindProduct(ProductViewHolder productHolder, int pos) {
            ProductItem productItem = (ProductItem) getItems().get(pos);
            productHolder.photo.setImageURI(Uri.parse(productItem.img));
            // Rows are recycled, so time visibility and the status background are reset to the
            // closed state before an open product overrides them.
            productHolder.time.setVisibility(View.INVISIBLE);
            productHolder.status.setBackgroundResource(R.drawable.icon_member_product_close);
            if (productItem.status != 1) {
                productHolder.status.setText(R.string.member_product_disable);
            } else {
                if (productItem.member_status == 1) {
                    productHolder.status.setText(R.string.member_product_open);
                    productHolder.status.setBackgroundResource(R.drawable.icon_member_product_open);
                    productHolder.time.setVisibility(View.VISIBLE);
                    productHolder.time.setText(getString(R.string.product_efficacious_time, ParentsUtils.formatDate(productItem.efficacious_time)));
                } else {
                    productHolder.status.setText(R.string.member_product_close);
                }
            }
            // Name and description are set for every state; the description embeds the subject
            // name in a string resource.
            productHolder.name.setText(productItem.subject_name);
            productHolder.description.setText(getString(R.string.member_product_description, productItem.subject_name));
        }

        @Override protected int getLayoutId() {
            return R.layout.item_parent_member_product;
        }

        /**
         * Called by createViewHolder; BaseRecyclerAdapter2 supplies the view for the layout from
         * getLayoutId.
         */
        protected ProductViewHolder newViewHolder(View view) {
            return new ProductViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindProduct((ProductViewHolder)viewHolder, i);
        }
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView photo;
        public TextView name;
        public TextView description;
        public TextView time;
        public TextView status;

        public ProductViewHolder(View itemView) {
            super(itemView);
            photo = (SimpleDraweeView) itemView.findViewById(R.id.photo);
            name = (TextView) itemView.findViewById(R.id.name);
            description = (TextView) itemView.findViewById(R.id.description);
            time = (TextView) itemView.findViewById(R.id.time);
            status = (TextView) itemView.findViewById(R.id.status);
        }
    }
}
