/*
 * Swipes through image URLs passed in the imgs extra, using a ConvenientBanner that opens at the
 * index extra. Each page is an ImageHolder whose SimpleDraweeView loads the page's URL string
 * through Fresco. Indicator dots mark the current page.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.R;
import edu.evbetra.main.activity.BaseActivity2;

import java.util.List;

public class PictureReviewActivity extends BaseActivity2 {

    private ConvenientBanner banner;
    private List<String> imageUrls;
    private int index;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_picture_review;
    }

    @Override
    protected void initData() {
        imageUrls = getIntent().getStringArrayListExtra("imgs");
        index = getIntent().getIntExtra("index", 0);
    }

    @Override
    protected void setContentView() {
        banner = (ConvenientBanner) findViewById(R.id.image_convenient);

        // Looping is off, so the first and last images are real ends and index maps straight to a
        // page.
        banner.setCanLoop(false);

        banner.setPages(new CBViewHolderCreator<ImageHolder>(){

             @Override
             public ImageHolder createHolder() {
                 return new ImageHolder();
             }
         },imageUrls)
         .setPageIndicator(new int[]{
                 R.drawable.ic_page_indicator_focused,
                 R.drawable.ic_page_indicator_unfocused
         });

        // Called after setPages so the page to select already exists; index must fall inside
        // imageUrls.
        banner.setcurrentitem(index);
    }

    @Override
    protected void setHeader() {

    }

    /**
     * One holder per page; createView must run before UpdateUI because it sets imageView.
     */
    private class ImageHolder implements Holder<String> {

        private SimpleDraweeView imageView;

        @Override
        public View createView(Context context) {
            ViewGroup vgAchievementItem = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_image,
                    null);

            imageView = (SimpleDraweeView) vgAchievementItem
                    .findViewById(R.id.favicon);
            // The drawee is detached from its inflated parent, because a view that still has a
            // parent cannot be added to the banner's page container.
            vgAchievementItem.removeView(imageView);
            return imageView;

        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // Each URL string is parsed into a Uri and handed to Fresco to fetch and show.
            imageView.setImageURI(Uri.parse(data));
        }
    }
}
