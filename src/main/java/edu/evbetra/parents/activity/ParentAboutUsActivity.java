/*
 * Shows the app's version name and offers two actions through one click listener: a phone call to
 * a service number and an app store listing. BaseActivity2's hooks supply the layout, header and
 * content setup.
 */
package edu.evbetra.parents.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.view.dialog.CommonDialog;

/**
 * 关于我们
 */
public class ParentAboutUsActivity extends BaseActivity2 implements View.OnClickListener{
    private TextView versionNameView;

    /**
     * Any failure to read the package info is swallowed, and the method then returns null.
     */
    public String getVersionName(){
        String versionName = null ;
        try {
            versionName = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;
        } catch (Exception e) {
        }

        return versionName ;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.parent_activity_about_us;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Builds a confirm dialog that back presses and outside taps cannot cancel, so only
            // its two buttons close it.
            case R.id.customer_service_telephone:{
                CommonDialog.Builder2 builder = new CommonDialog.Builder2(this);
                builder.setTitle("");
                builder.setMessage(getString(R.string.is_call_telephone));
                builder.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.telephone)));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });

                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }   break;
            case  R.id.goto_market:{
                // The market link is limited to one store app's package. If that app is missing,
                // startActivity throws and the catch falls back to a web listing.
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setPackage("com.tencent.android.qqdownloader");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }catch (Exception e){
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://app.qq.com/#id=detail&appid=YOUR_APP_ID"));
                    // resolveActivity first checks that some app can open the page, so a device
                    // with none shows a toast instead of throwing.
                    if (intent.resolveActivity(getPackageManager()) != null){
                        startActivity(intent);
                    }else {
                        ToastUtils.showToast(getApplicationContext(),R.string.no_brower);
                    }
                }
            }   break;
            default:{

            }   break;
        }
    }
    @Override
    protected void setContentView() {
        versionNameView = (TextView) findViewById(R.id.version_name);
        String versionName = getVersionName();
        versionNameView.setText(getString(R.string.version_info, versionName));
        findViewById(R.id.customer_service_telephone).setOnClickListener(this);
        findViewById(R.id.goto_market).setOnClickListener(this);
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.parent_title_content);
        titleView.setText(R.string.about_us);
        findViewById(R.id.parent_title_confirm).setVisibility(View.INVISIBLE);
    }
}
