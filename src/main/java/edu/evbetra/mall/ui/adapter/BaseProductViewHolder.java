/*
 * Shows one product row: picture, title, score and price. The image URL comes from the product;
 * everything else comes from its default price package. Subclass holders add their own views, and
 * their adapters call bind before filling those views.
 */
package edu.evbetra.mall.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.mall.R;
import edu.evbetra.mall.api.output.PricePacakge;
import edu.evbetra.mall.api.output.Product;
import edu.evbetra.mall.ui.MallUtil;
import edu.evbetra.student.module.main.ui.adapter.BaseViewHolder;

/**
 * 商品项的ViewHolder，负责商品项数据的显示
 */

public class BaseProductViewHolder extends BaseViewHolder {

    @BindView(R.id.sdv_picture)
    SimpleDraweeView mSdvPicture;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_score)
    TextView mTvScore;
    @BindView(R.id.tv_money)
    TextView mTvMoney;
    @BindView(R.id.tv_score_label)
    TextView mTvScoreLabel;

    public BaseProductViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Product d) {
        PricePacakge p = d.getDefaultPricePacakge();
        String url = d.getImg();
        // Only an empty URL skips loading. In that case the picture view is cleared.
        if (!"".equals(url)) {
            // FIT_CENTER scales the whole image into the view without cropping.
            mSdvPicture.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            mSdvPicture.setImageURI(url);
        } else {
            mSdvPicture.setImageURI((String) null);
        }

        // The score is shown as plain digits through string concatenation; for example, 120
        // becomes "120".
        int integral = p.getIntegral();
        mTvScore.setText(integral + "");
        mTvMoney.setText(MallUtil.formatMoney(p.getCurrent_price()));


        mTvTitle.setText(p.getName());
        // A zero or negative score hides both the number and its label. Holders are recycled, so
        // the positive branch has to make them visible again.
        if (integral <= 0) {
            mTvScore.setVisibility(View.GONE);
            mTvScoreLabel.setVisibility(View.GONE);
        } else {
            mTvScore.setVisibility(View.VISIBLE);
            mTvScoreLabel.setVisibility(View.VISIBLE);
        }
    }
}
