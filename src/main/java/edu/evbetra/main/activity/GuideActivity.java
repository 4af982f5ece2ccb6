/*
 * Shows a three-page image guide in a ConvenientBanner and launches the app proper from its last
 * page. Each page is built by GuidePageHolder, whose button appears only on the last position.
 * Tapping it hands the notification bundle from the intent to LaunchRouter, then records the
 * intent's version code so the guide can be recognised as seen. The back key moves to the previous
 * page; on the first page it needs a second press within two seconds to end the process.
 */
package edu.evbetra.main.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import edu.evbetra.R;
import edu.evbetra.parents.utils.LaunchRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity2 implements OnItemClickListener {
    private ConvenientBanner bannerView;
    private List<Integer> guideImages = new ArrayList<>();
    /**
     * Bundle from the launching intent's "notification" extra, which may be null; it is forwarded
     * unchanged to LaunchRouter.
     */
    private Bundle notifyBundle;

    private void saveGuideShown(){
        // 标识已经显示了一次引导页面。
        SharedPreferences pres = getApplicationContext().getSharedPreferences("show_guide", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pres.edit();
        // Stores -2 when the intent carried no "versioncode" extra.
        editor.putInt("lastVersionCode", getIntent().getIntExtra("versioncode", -2));
        editor.apply();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initData(){
        notifyBundle = getIntent().getBundleExtra("notification");
        // Cleared first so that running initData again does not duplicate the pages.
        guideImages.clear();
        guideImages.add(R.drawable.guide01);
        guideImages.add(R.drawable.guide02);
        guideImages.add(R.drawable.guide03);
    }

    @Override
    protected void setHeader() {
    }

    @Override
    protected void setContentView() {
        bannerView = (ConvenientBanner) findViewById(R.id.convenientBanner);
        bannerView
                .setPages(new CBViewHolderCreator<GuidePageHolder>() {
                    @Override
                    public GuidePageHolder createHolder() {
                        View view = LayoutInflater.from(GuideActivity.this).inflate(R.layout.item_guide,null);
                        return new GuidePageHolder(view);
                    }

                }, guideImages)
                .setPageIndicator(new int[]{R.drawable.bg_guide_gray, R.drawable.bg_guide_blue})
                .setOnItemClickListener(this);
    }

    private long lastBackTime = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN navigates, so one physical press acts once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            int current = bannerView.getCurrentItem();
            if(current > 0){
                bannerView.setcurrentitem(current-1);
            }else {
                // lastBackTime starts at 0, so the first press always shows the toast. If that
                // press is at 10000 ms, a second press at 11500 ms is within 2000 ms and exits. A
                // second press at 12500 ms instead shows the toast again and restarts the window.
                if (System.currentTimeMillis() - lastBackTime > 2000) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.exit_application),
                            Toast.LENGTH_SHORT).show();
                    lastBackTime = System.currentTimeMillis();
                } else {
                    System.exit(0);
                }
            }
        }
        // Both the down and up events of back are consumed, so the default back handling never
        // finishes this activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onItemClick(int position) {

    }

    private class GuidePageHolder implements Holder<Integer> {
        private View itemView;
        private ImageView guideImage;

        private Button guideButton;

        public GuidePageHolder(View itemView) {
            this.itemView = itemView;
        }
        @Override
        public View createView(Context context) {

            // Views are looked up on the inflated item passed to the constructor, so each page
            // holds its own image and button.
            guideImage = (ImageView) itemView.findViewById(R.id.guideImage);
            guideButton = (Button) itemView.findViewById(R.id.guide_button);
            guideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LaunchRouter.launch(GuideActivity.this, notifyBundle);
                    // The version is saved after LaunchRouter.launch, in the same click.
                    saveGuideShown();
                }
            });
            return itemView;
        }

        @Override
        public void UpdateUI(Context context, int position, Integer data) {
            guideImage.setImageResource(data);
            // Positions run from 0, so with three images only position 2 shows the button.
            if(position == guideImages.size()-1){
                guideButton.setVisibility(View.VISIBLE);
            }
        }


    }
}
