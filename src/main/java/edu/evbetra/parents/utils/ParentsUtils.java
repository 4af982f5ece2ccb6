/*
 * Static helpers for the parent-side app. They turn numbers, percent strings and timestamp strings
 * into display text, render HTML into styled text with images fetched through Fresco's image
 * pipeline, wire a video player into a layout, and start product, purchase, notice and logout
 * flows through WebService Rx calls. Shared state comes from static fields on ParentsApplication
 * (context, resources, main-thread handler) and MainConstants (screen size, login and parent
 * info), so both must be set before most methods run. The rich-text paths run formatUnderline
 * before HtmlUtils.fromHtml. When an image is not yet decoded, they subscribe to it and post a
 * rerun to the main thread.
 */
package edu.evbetra.parents.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import edu.evbetra.ParentsApplication;
import edu.evbetra.R;
import edu.evbetra.library.AnswerLabels;
import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.library.utils.CacheUtils;
import edu.evbetra.library.utils.HtmlTagHandler;
import edu.evbetra.library.utils.HtmlUtils;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.LoginActivity;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.mall.ui.ProductDetailActivity;
import edu.evbetra.parents.activity.ParentsH5Activity;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.DateTime;
import edu.evbetra.parents.model.GetProductInput;
import edu.evbetra.parents.model.ProductInfo;
import edu.evbetra.parents.model.ReportNoticeInput;
import edu.evbetra.parents.model.VideoViewHolder;
import edu.evbetra.parents.model.common.StatusCode;
import edu.evbetra.parents.view.dialog.CommonDialog;
import edu.evbetra.parents.view.dialog.FreeUseMemberDialog;
import edu.evbetra.subject.SubjectManagerFactory;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 家长端工具类
 */
public class ParentsUtils {

    /**
     * Rounds a duration up to whole minutes. Any positive value under 60 gives 1, and zero or
     * negative input gives 0. For example, 125 s is 2 min plus 5 s, which gives 3, while 120 s
     * gives exactly 2.
     */
    public static int secondsToMinutes(int seconds) {
        int result = 0;
        if (seconds > 0) {
            int xishu_minute = seconds / 60;
            int xishu_secondes = seconds % 60;

            // A quotient of 0 means the value is under one minute, which is still counted as one
            // minute.
            result = xishu_minute > 0 ? xishu_minute : 1;
            // Any leftover seconds round up, so 61 s gives 2.
            if (xishu_minute > 0 && xishu_secondes > 0) {
                result++;
            }
        }
        return result;
    }


    //sp转px
    public static int spToPx(final Context context, float sp) {
        // scaledDensity includes the user's font-size setting. Adding 0.5 before the int cast
        // rounds positive results to the nearest pixel: 14 sp at 2.625 gives 36.75 + 0.5, which
        // truncates to 37.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    /**
     * 格式化html为富文本
     */
    public static Spanned toRichText(final String html) {
        // Null or empty HTML yields null rather than an empty Spanned, so callers must handle
        // null.
        if (TextUtils.isEmpty(html)) {
            return null;
        }
        // Blank underline spans are rewritten to underscores before parsing, so fill-in blanks
        // survive the HTML conversion as visible characters.
        return HtmlUtils.fromHtml(formatUnderline(html, 0), new HtmlUtils.ImageGetter() {
            @Override
            public Drawable getDrawable(String str, String attr_width, String attr_height) {
                Drawable drawable = null;
                // The image URL gets the current screen width and height appended as query
                // parameters. ResizeOptions caps the decoded size to the same bounds, so large
                // sources are not decoded at full resolution.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(
                        Uri.parse(String.format("%s?imageView2/0/w/%s/h/%s", str,
                                MainConstants.screenWidth, MainConstants.screenHeight)))
                        .setResizeOptions(new ResizeOptions(MainConstants.screenWidth, MainConstants.screenHeight))
                        .build();
                // getResult only returns what the pipeline already holds at this moment, so for an
                // image not yet in memory it is null and the asynchronous branch below runs
                // instead.
                DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, ParentsApplication.sContext);
                CloseableReference<CloseableImage> dataSourceResult = dataSource.getResult();
                // Only a decoded static bitmap is used here. Any other image type, or no result
                // yet, falls through to the subscription.
                if (dataSourceResult != null && dataSourceResult.get() instanceof CloseableBitmap) {
                    try {
                        Bitmap bitmap = ((CloseableBitmap) dataSourceResult.get()).getUnderlyingBitmap();
                        // The bitmap is copied because the closeable reference that owns the
                        // original is closed in the finally block. Holding the pooled bitmap after
                        // that would leave the drawable pointing at released memory.
                        drawable = new BitmapDrawable(bitmap.copy(bitmap.getConfig(), true));
                        // Density is truncated to an int, so 2.75 becomes 2 and 3.5 becomes 3. The
                        // size math below works on these whole multipliers.
                        int dpi = (int) ParentsApplication.sResourceManager.getDisplayMetrics().density;
                        // Explicit width and height attributes are divided by the truncated
                        // density and later multiplied back, so precision is lost. With dpi 2, a
                        // width of 100 becomes 50 and then 50 × 2 × 2 = 200 px.
                        int width = TextUtils.isEmpty(attr_width) ? drawable.getIntrinsicWidth() : (Integer.valueOf(attr_width) / dpi);
                        int height = TextUtils.isEmpty(attr_height) ? drawable.getIntrinsicHeight() : (Integer.valueOf(attr_height) / dpi);
                        float scaleWidth = width * dpi * 2;
                        float scaleHeight = height * dpi * 2;
                        // Above dpi 2, a further half step is added. With dpi 3, a width of 33
                        // gives 198 + 49.5 = 247.5 px.
                        if (dpi > 2) {
                            scaleWidth += width * dpi / 2f;
                            scaleHeight += (height * dpi / 2f);
                        }
                        // Images reaching 90% of the screen width are shrunk to 80% of it, keeping
                        // the aspect ratio. On a 1080 px screen, a 1200 × 600 result becomes 864 ×
                        // 432.
                        if (scaleWidth >= (int) (MainConstants.screenWidth * 0.9f)) {
                            float fixScaleWidth = MainConstants.screenWidth * 0.8f;
                            scaleHeight = scaleHeight * (fixScaleWidth / scaleWidth);
                            scaleWidth = fixScaleWidth;
                        }
                        drawable.setBounds(0, 0, (int) scaleWidth, (int) scaleHeight);
                    } catch (Exception ignored) {
                        if (drawable != null) {
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        }
                    } finally {
                        // The finally block releases the reference and the data source on every
                        // synchronous path, including failures.
                        if (dataSourceResult != null) {
                            dataSourceResult.close();
                        }
                        dataSource.close();
                    }
                } else {
                    // The callback runs on whichever thread delivers the bitmap, because
                    // CallerThreadExecutor runs it there. It therefore only posts work to the main
                    // thread and does no view work itself. Failures are ignored, so the image just
                    // never appears.
                    dataSource.subscribe(new BaseBitmapDataSubscriber() {
                        @Override
                        protected void onNewResultImpl(Bitmap bitmap) {
                            ParentsUtils.postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    ParentsUtils.toRichText(html);
                                }
                            });
                        }
                        @Override
                        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        }
                    }, com.facebook.common.executors.CallerThreadExecutor.getInstance());
                }
                // Null when the image was not ready. The text is then built without that image.
                return drawable;
            }
        }, new HtmlTagHandler(ParentsApplication.sContext));
    }

    /**
     * 初始化视频播放控件
     *
     * @param root            根视图
     * @param videoViewCallback 回调
     * @param url             资源地址
     * @param subjectId       科目id
     */
    @Nullable
    public static VideoViewHolder bindVideoView(View root, UniversalVideoView.VideoViewCallback videoViewCallback, @NonNull final String url, long subjectId) {
        // With no URL, the explanation text and the video container are hidden when the layout has
        // them, and no holder is returned.
        if (TextUtils.isEmpty(url)) {
            if (root.findViewById(R.id.question_video_explanation_textview) != null) {
                root.findViewById(R.id.question_video_explanation_textview).setVisibility(View.GONE);
            }
            if (root.findViewById(R.id.question_video_explanation_textview) != null) {
                root.findViewById(R.id.question_video_explanation_textview).setVisibility(View.GONE);
            }
            if (root.findViewById(R.id.video_part) != null) {
                root.findViewById(R.id.video_part).setVisibility(View.GONE);
            }
            return null;
        }
        // From here on, the layout must contain video_part, video_id, video_controller, video_bkg,
        // homework_detail_float_back and video_bkg_video. These lookups are used without null
        // checks, so a missing id throws a NullPointerException.
        final View videoHeader = root.findViewById(R.id.video_part);
        videoHeader.setVisibility(View.VISIBLE);
        final UniversalVideoView videoView = (UniversalVideoView) root.findViewById(R.id.video_id);
        final UniversalMediaController mediaController = (UniversalMediaController) root.findViewById(R.id.video_controller);
        final ImageView videoBkg = (ImageView) root.findViewById(R.id.video_bkg);
        root.findViewById(R.id.homework_detail_float_back).setVisibility(View.GONE);
        final ImageView bgView = (ImageView) root.findViewById(R.id.video_bkg_video);

        // The placeholder behind the player is picked by subject name. See setSubjectBackground.
        setSubjectBackground(bgView, subjectId);
        videoView.setMediaController(mediaController);
        videoView.setVideoViewCallback(videoViewCallback);

        // The holder gives callers the player, controller and overlay views so they can pause,
        // release or re-show them later.
        VideoViewHolder holder =  new VideoViewHolder();
        holder.mediaController = mediaController;
        holder.videoBkg = videoBkg;
        holder.videoHeader = videoHeader;
        holder.videoView = videoView;
        holder.bgView = bgView;

        //播放完成之后黑色背景回调
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoBkg.setVisibility(View.VISIBLE);
            }
        });

        //黑色背景点击事件回调
        videoBkg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设定视频文件的路径
                videoView.setVideoPath(url);
                videoView.requestFocus();
                videoView.start();
                // Both overlays stay over the player for one second after start, then are hidden.
                ParentsUtils.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (videoBkg != null) {
                            videoBkg.setVisibility(View.GONE);
                        }
                        if (bgView != null) {
                            bgView.setVisibility(View.GONE);
                        }
                    }
                }, 1000);
            }
        });
        return holder;
    }


    /**
     * The cast is unchecked. If val is not really a T, the ClassCastException appears where the
     * caller uses the result, not here.
     */
    public static <T> T defaultIfNull(Object val, T defaultVal) {
        return val == null ? defaultVal : (T) val;
    }

    public static String getPackageName() {
        return ParentsApplication.sContext.getPackageName();
    }


    /**
     * 根据排名获取评语
     */
    public static String getRankName(Context context, double rank) {
        // The rank_name array needs at least five entries. Indexes 0 to 4 are read below.
        String[] nameArray = context.getResources().getStringArray(R.array.rank_name);
        // The rank is scaled by 10 and truncated. For example, 1.0 gives 10 (index 0), 0.95 gives
        // 9 (index 1), 0.79 gives 7 (index 3), and 0.5 or anything above 1.0, such as 1.2 giving
        // 12, gives the default index 4.
        switch (Double.valueOf(rank * 10).intValue()) {
            case 10:
                return nameArray[0];
            case 9:
                return nameArray[1];
            case 8:
                return nameArray[2];
            case 6:
            case 7:
                return nameArray[3];
            default:
                return nameArray[4];
        }
    }

    /**
     * 获取相对时间表示
     */
    public static String formatRelativeTime(Context context, String time) {
        String result;
        try {
            long ms = 1;
            // The pattern needs milliseconds after a dot. Input without them fails to parse, and
            // the catch below falls back to the short absolute format.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            long before = sdf.parse(time).getTime();
            // The current time is formatted and parsed with the same pattern, so both instants go
            // through the same default time zone and millisecond precision before subtracting.
            long now = sdf.parse(sdf.format(new Date())).getTime();
            long sub = now - before;
            // Timestamps in the future, or equal to now, are shown as an absolute date instead of
            // a relative one.
            if (sub <= 0) {
                return formatShortDateTime(time);
            }
            // The day count is the total of whole days. Hour is the remainder within the last day,
            // and minute is the remainder within the last hour.
            long weekFactor = (ms * 1000 * 3600) * 24 * 7;
            long week = sub / weekFactor;
            long dayFactor = ((ms * 1000 * 3600) * 24);
            long day = sub / dayFactor;
            long hour = (sub % dayFactor) / (ms * 1000 * 3600);
            long minute = (sub % (ms * 1000 * 3600)) / (ms * 1000 * 60);
            // 21 days or more show the absolute date, and 7 to 20 days show a week count. Because
            // 7 days already gives week 1, the day branch below only ever sees 2 to 6 days.
            if (week > 2) {
                result = formatShortDateTime(time);
            } else if (week > 0) {
                result = context.getString(R.string.date_week, week);
            } else if (day == 1) {
                result = context.getString(R.string.date_last);
            } else if (day > 1 && day <= 7) {
                result = context.getString(R.string.date_day, day);
            } else if (hour > 0) {
                result = context.getString(R.string.date_hour, hour);
            } else if (minute > 0) {
                result = context.getString(R.string.date_minute, minute);
            } else {
                result = context.getString(R.string.date_moment);
            }
        } catch (Exception e) {
            result = formatShortDateTime(time);
        }
        return result;
    }

    /**
     * Rewrites one underline span per call, starting the search at start, and then recurses past
     * it. A span whose inner text is only &nbsp; and whitespace loses its tags and each &nbsp;
     * becomes "_". For example, "a<u>&nbsp;&nbsp;</u>b" becomes "a__b". Spans with real text are
     * kept as they are. Recursion depth grows with the number of spans.
     */
    public static String formatUnderline(String html, int start) {
        String suffix = html.substring(start);
        String prefix = html.substring(0, start);
        String s;
        String underlineTag;
        String letters;
        int index = 0;
        int endTagLength;
        // A doubled <u><u> tag is used when it is the first underline tag in the remaining text and
        // a closing </u></u> follows it. Otherwise single tags are looked for.
        int out_start = suffix.indexOf(s = "<u><u>");
        int out_end = suffix.indexOf(s = "</u></u>");
        // Double tags are only taken when the first "<u>" in the remainder is the start of
        // "<u><u>". A single span that appears earlier is handled first.
        if (out_start >= 0 && out_start == suffix.indexOf("<u>") && out_end > out_start) {
            endTagLength = 8;
        } else {
            out_start = suffix.indexOf(s = "<u>");
            out_end = suffix.indexOf(s = "</u>");
            endTagLength = 4;
        }
        // With no opening tag left, the string is returned whole, which ends the recursion.
        if (out_start < 0) {
            s = prefix + suffix;
        } else {
            // Text before the span moves into the prefix, so the prefix stays everything that is
            // already processed.
            prefix += suffix.substring(0, out_start);
            if (endTagLength > 4) {
                underlineTag = suffix.substring(out_start, out_end + endTagLength);
                suffix = suffix.substring(out_end + endTagLength);
                letters = underlineTag.replace("<u><u>", "");
                letters = letters.replace("</u></u>", "");
            } else {
                underlineTag = suffix.substring(out_start, out_end + endTagLength);
                suffix = suffix.substring(out_end + endTagLength);
                letters = underlineTag.replace("<u>", "");
                letters = letters.replace("</u>", "");
            }
            // Only spans with nothing but &nbsp; and whitespace are replaced. A span with any
            // visible character keeps its tags.
            if (TextUtils.isEmpty(letters.replace("&nbsp;", "").trim())) {
                underlineTag = letters.replace("&nbsp;", "_");
            }
            // The index is an absolute position just past the rewritten span, so the next call
            // never re-examines it. For "a<u>&nbsp;&nbsp;</u>b", the prefix "a" plus "__" gives
            // index 3, and the call from 3 finds no tag and returns.
            index += prefix.length();
            s = prefix + underlineTag + suffix;
            index += underlineTag.length();
            s = formatUnderline(s, index);
        }
        return s;
    }

    public static ArrayList<VideoInfo> parseVideoInfoList(Object videoObj) {
        ArrayList<VideoInfo> videoInfoList = new ArrayList<VideoInfo>();
        // A List input is returned as the same object, cast to ArrayList. Its element types are
        // not checked, and a List that is not an ArrayList fails the cast. Null or other types
        // give an empty list.
        if (videoObj instanceof List) {
            videoInfoList = (ArrayList<VideoInfo>) videoObj;
        } else if (videoObj instanceof String){
            try {
                // Each array element must have both "url" and "title". A missing key throws, and
                // the list then holds only the elements parsed before that one.
                JSONArray jsonArray = new JSONArray( videoObj.toString());
                for (int i=0; i<jsonArray.length(); i++) {
                    VideoInfo videoInfo = new VideoInfo();
                    videoInfo.url = jsonArray.getJSONObject(i).getString("url");
                    videoInfo.title = jsonArray.getJSONObject(i).getString("title");
                    videoInfo.selected = false;
                    videoInfoList.add(videoInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return videoInfoList;
    }

    /**
     * 隐藏并不弹出输入法
     */
    public static void hideKeyboard(Activity context) {
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View v = context.getCurrentFocus();
        //获取系统的InputMethodManager
        if (v != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void showNetworkFail(Context context) {
        ToastUtils.showToast(context, context.getString(R.string.network_fail));
    }

    public static void openProductDetail(final Context context, int productId) {
        GetProductInput input = new GetProductInput();
        input.product_id = productId;
        // The outcome depends on the result. A transport or parse error shows the "no product"
        // toast. A nonzero retcode shows the server's message. A zero retcode opens the product
        // detail page.
        Subscriber<ProductInfo> subscriber = new Subscriber<ProductInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(context, R.string.have_no_product);
            }

            @Override
            public void onNext(ProductInfo productInfo) {
                handleProductInfo(productInfo);
            }

            private void handleProductInfo(ProductInfo productInfo) {
                if (productInfo.retcode != 0) {
                    ToastUtils.showToast(context, productInfo.msg);
                } else {
                    ProductDetailActivity.start(context, productInfo.formatProduct());
                }
            }
        };

        // The request runs on the IO scheduler, and results are observed on the main thread,
        // because the subscriber shows toasts and starts an activity.
        WebService.get().getProductInfo(input.toMap())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    //产品购买接口
    public static void handlePurchase(final Context context, int productId, int subjectId, ParentsLoginResponse.Children selectedChild) {
        // The subject id alone decides the route. Subject 4 opens product details, subject 3 only
        // shows a toast, and any other subject offers the sign-up dialog when the product id is a
        // retail one.
        if (subjectId == 4) {
            openProductDetail(context, productId);
        } else {
            if (subjectId == 3) {
                ToastUtils.showToast(context, R.string.student_buy);
            } else if (ParentsUtils.isRetailSubject2(productId)) {//零售科目
                showGoodBuyDialog(context, productId);
            } else {//不是零售科目
                ToastUtils.showToast(context, R.string.error);
            }
        }
    }

    public static void showPurchaseDialog(Context context, int issue, long productId, ParentsLoginResponse.Children selectedChild, FreeUseMemberDialog.FreeUseCallback freeUseCallback) {
        FreeUseMemberDialog freeUseMemberDialog = new FreeUseMemberDialog(context, issue, productId, selectedChild);
        // A null callback leaves the dialog's listener unset. The dialog is shown either way.
        if (freeUseCallback != null) {
            freeUseMemberDialog.setListener(freeUseCallback);
        }
        freeUseMemberDialog.show();
    }

    public static void showGoodBuyDialog(final Context context, long productId) {
        CommonDialog.Builder2 builder = new CommonDialog.Builder2(context);
        // Confirming dismisses the dialog and opens the H5 page with a fixed sign-up URL under the
        // "url" extra. Cancel just closes the dialog.
        builder.setMessage(R.string.good_buy_message).setPositiveButton(R.string.action_buy, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(context, ParentsH5Activity.class);
                intent.putExtra("url", "https://www.school-portal.example/retail/signUp");
                context.startActivity(intent);
            }
        }).setNegativeButton(R.string.action_cancel, null);
        builder.create().show();
    }

    /**
     * 网络异常处理
     */
    public static void handleNetworkError(Context context, Throwable throwable) {
        // Only refused connections and unknown hosts produce a toast. All other errors pass
        // silently.
        if (throwable instanceof ConnectException || throwable instanceof UnknownHostException) {
            ToastUtils.showToast(context, R.string.have_no_net_work);
        }
    }

    public static void loadHtmlContent(WebView webView, String content, boolean isMathJax) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE HTML><html>");
        html.append("<head>")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />");
        if (isMathJax) {
            // The relative script path resolves against the base URL given below, so MathJax must
            // exist at assets/formula/mathjax/MathJax.js.
            html.append("<script type=\"text/javascript\" async src=\"mathjax/MathJax.js?config=MML_CHTML\"></script>");
        }
        html.append("<style>body,table,*{font-weight: normal}</style>")
                .append("</head>");
        html.append("<body>")
                .append(content.replaceAll("∥", "//"))
                .append("</body></html>");
        // JavaScript must be on for the MathJax script to run. It is enabled even when MathJax is
        // not included.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL("file:///android_asset/formula/", html.toString(), "text/html", "utf-8", null);
    }

    public static void setSubjectBackground(ImageView bgView, long subjectId) {
        // The first localized subject word found inside the name decides the background. A name
        // containing two such words gets the earlier one in this order. Empty or unmatched names
        // get the generic background.
        String subjectName = SubjectManagerFactory.get().getSubjectName(subjectId);
        if (TextUtils.isEmpty(subjectName)) {
            bgView.setBackgroundResource(R.drawable.lesson_video_bg);
        } else {
            if (subjectName.contains(ParentsApplication.sContext.getString(R.string.chinese))) {//语文
                bgView.setBackgroundResource(R.drawable.lesson_video_chinese_bg);
            } else if (subjectName.contains(ParentsApplication.sContext.getString(R.string.math))) {//数学
                bgView.setBackgroundResource(R.drawable.lesson_video_math_bg);
            } else if (subjectName.contains(ParentsApplication.sContext.getString(R.string.english))) {//英语
                bgView.setBackgroundResource(R.drawable.lesson_video_english_bg);
            } else if (subjectName.contains(ParentsApplication.sContext.getString(R.string.science))) {//科学
                bgView.setBackgroundResource(R.drawable.lesson_video_science_bg);
            } else {
                bgView.setBackgroundResource(R.drawable.lesson_video_bg);
            }
        }

    }

    public static void setRichText(final TextView textView, final String str) {
        if (!TextUtils.isEmpty(str)) {
            // This repeats toRichText's image sizing, except the finished text is set on the view.
            // Empty input leaves the view's current text untouched.
            CharSequence text = HtmlUtils.fromHtml(formatUnderline(str, 0), new HtmlUtils.ImageGetter() {
                @Override
                public Drawable getDrawable(String source, String attr_width, String attr_height) {
                    Drawable drawable = null;
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(
                            Uri.parse(String.format("%s?imageView2/0/w/%s/h/%s", source,
                                    MainConstants.screenWidth, MainConstants.screenHeight)))
                            .setResizeOptions(new ResizeOptions(MainConstants.screenWidth, MainConstants.screenHeight))
                            .build();
                    DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, ParentsApplication.sContext);
                    CloseableReference<CloseableImage> dataSourceResult = dataSource.getResult();
                    if (dataSourceResult != null && dataSourceResult.get() instanceof CloseableBitmap) {
                        try {
                            Bitmap bitmap = ((CloseableBitmap) dataSourceResult.get()).getUnderlyingBitmap();
                            drawable = new BitmapDrawable(bitmap.copy(bitmap.getConfig(), true));
                            int dpi = (int) ParentsApplication.sResourceManager.getDisplayMetrics().density;
                            int width = TextUtils.isEmpty(attr_width) ? drawable.getIntrinsicWidth() : (Integer.valueOf(attr_width) / dpi);
                            int height = TextUtils.isEmpty(attr_height) ? drawable.getIntrinsicHeight() : (Integer.valueOf(attr_height) / dpi);
                            float scaleWidth = width * dpi * 2;
                            float scaleHeight = height * dpi * 2;
                            if (dpi > 2) {
                                scaleWidth += width * dpi / 2f;
                                scaleHeight += (height * dpi / 2f);
                            }
                            if (scaleWidth >= (int) (MainConstants.screenWidth * 0.9f)) {
                                float fixScaleWidth = MainConstants.screenWidth * 0.8f;
                                scaleHeight = scaleHeight * (fixScaleWidth / scaleWidth);
                                scaleWidth = fixScaleWidth;
                            }
                            drawable.setBounds(0, 0, (int) scaleWidth, (int) scaleHeight);
                        } catch (Exception ignored) {
                            if (drawable != null) {
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            }
                        } finally {
                            if (dataSourceResult != null) {
                                dataSourceResult.close();
                            }
                            dataSource.close();
                        }
                    } else {
                        // When the bitmap arrives, the whole text is rebuilt and set again on the
                        // main thread. This rerun gives the image another chance to be available
                        // synchronously.
                        dataSource.subscribe(new BaseBitmapDataSubscriber() {
                            @Override
                            protected void onNewResultImpl(Bitmap bitmap) {
                                ParentsUtils.postToMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ParentsUtils.setRichText(textView, str);
                                    }
                                });
                            }

                            @Override
                            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                            }
                        }, com.facebook.common.executors.CallerThreadExecutor.getInstance());
                    }
                    return drawable;
                }
            }, new HtmlTagHandler(ParentsApplication.sContext));
            textView.setText(text);
        }
    }

    public static void postToMainThread(Runnable runnable) {
        // Requires ParentsApplication to have created its main-thread handler. The runnable runs
        // on a later loop pass, even when called from the main thread.
        ParentsApplication.sMainThreadHandler.post(runnable);
    }

    public static void postToMainThreadDelayed(Runnable runnable, long delayMillis) {
        ParentsApplication.sMainThreadHandler.postDelayed(runnable, delayMillis);
    }

    //判断是否是零售科目, productId是零售课程的id
    public static boolean isRetailSubject2(long productId) {
        return SubjectManagerFactory.get().isRetailSubject(productId);
    }

    /**
     * 家长是否还未绑定班级
     */
    public static boolean isClassMissing(ParentsLoginResponse.Children child) {
        // A null child counts as not missing a class. Only a present child with classid ≤ 0
        // returns true.
        if (child != null && child.classid <= 0) {
            return true;
        }
        return false;
    }

    public static boolean isCollectionEmpty(Collection collection) {
        return (collection == null || collection.size() == 0);
    }

    public static boolean isMapEmpty(Map map) {
        return (map == null || map.size() == 0);
    }

    public static int getMaxScreenSide() {
        // When the height equals the width, the width is returned.
        if (MainConstants.screenHeight > MainConstants.screenWidth) {
            return MainConstants.screenHeight;
        } else {
            return MainConstants.screenWidth;
        }
    }

    public static InputFilter createEmojiFilter(final Context context) {
        return new InputFilter() {
            // The pattern matches surrogate pairs whose high half is U+D83C or U+D83D, plus single
            // characters in U+2600–U+27FF.
            Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // One match anywhere in the inserted text rejects the whole insertion. Returning
                // "" inserts nothing, while null keeps the input unchanged, as the InputFilter
                // contract defines.
                Matcher emoji = this.emoji.matcher(source);
                if (emoji.find()) {
                    ToastUtils.showToast(context, R.string.forbid_input_emoji);
                    return "";
                }
                return null;
            }
        };
    }

    /**
     * Milliseconds become HH:MM:SS. For example, 3,723,000 ms gives 01:02:03. Hours are taken
     * modulo 60, so 61 hours shows as 01.
     */
    public static String formatDuration(int ms) {
        int seconds = (ms / 1000) % 60;
        int minutes = ((ms / 1000) / 60) % 60;
        int hours = (((ms / 1000) / 60) / 60) % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static String formatPercent(String number) {
        try {
            Double value = Double.valueOf(number);
            // Whole values print without decimals, so "85" and "85.0" both give "85%", and "85.26"
            // gives "85.3%". Formatting uses the default locale, so the decimal separator can
            // vary.
            if (value.equals(Double.valueOf(value.intValue()))) {
                return String.format("%d%%", value.intValue());
            } else {
                return String.format("%.1f%%", value);
            }
        } catch (NumberFormatException e) {
            String msg = e.getMessage();
        }
        return "0%";
    }

    //使用MathJax加载公式
    public static void loadFormulaWithMathJax(WebView webView, String data) {
        loadHtmlContent(webView, data, true);
    }

    public static String formatPercentOneDecimal(String number) {
        String result = "0.0%";
        try {
            // Always prints one decimal, so "12" gives "12.0%". Non-numeric input gives "0.0%".
            result = String.format("%.1f%%", Double.valueOf(number));
        } catch (NumberFormatException e) {
            String msg = e.getMessage();
        }
        return result;
    }

    public static void reportNotice(int id) {
        //上报通知
        ReportNoticeInput noticeInput = new ReportNoticeInput();
        noticeInput.id = id;
        // The request is sent without waiting. Errors are swallowed and the status handler does
        // nothing, so the caller gets no feedback either way.
        WebService.get().updateMessageStatus(noticeInput.toMap())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleStatusCode((StatusCode) o);
                    }

                    private void handleStatusCode(StatusCode o) {
                    }
                });
    }

    public static void loadFormula(WebView webView, String data) {
        loadHtmlContent(webView, data, false);
    }

    public static void logout(Context context) {
        //通知服务器
        WebService.get().logout(MainConstants.getParentInfo().getPid())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleStatusCode((StatusCode) o);
                    }

                    private void handleStatusCode(StatusCode status) {
                    }
                });

        // Local state is cleared right away without waiting for the server. Login flag, parent
        // info, cache, saved account and current child are all reset.
        MainConstants.setLogin(false);
        MainConstants.setParentInfo(null);
        CacheUtils.clearCache(context); //本地缓存
        PreferencesUtils.putString(context, AnswerLabels.UpdatePreferenceKeys.PARENT_ACCOUNT, ""); //家长账号
        PreferencesUtils.putString(context, AnswerLabels.UpdatePreferenceKeys.CURRENT_CHILD, ""); //当前孩子

        //Reset user gesture
        PreferencesUtils.putLong(context, AnswerLabels.UpdatePreferenceKeys.USER_GESTURE, 0L);
        Intent intent = new Intent();
        // Receivers registered for the "EXITAPP" action get the chance to close their screens
        // before the login screen starts.
        intent.setAction("EXITAPP");
        context.sendBroadcast(intent);
        // No FLAG_ACTIVITY_NEW_TASK is set, so the context needs to be an Activity for this start
        // to succeed.
        Intent loginStartIntent = new Intent(context, LoginActivity.class);
        context.startActivity(loginStartIntent);
    }

    //四舍五入取整
    public static String formatRoundedNumber(String number) {
        String result = "0";
        try {
            // Math.round rounds half up, so "2.5" gives "3" and "-2.5" gives "-2". Non-numeric
            // text leaves "0".
            long value = Math.round(Double.valueOf(number));
            result = String.format("%d", value);
        } catch (NumberFormatException e) {
            String msg = e.getMessage();
        }
        return result;
    }

    //四舍五入百分比
    public static String formatRoundedPercent(String number) {
        String result = "0%";
        try {
            // "66.6" gives "67%". A parse failure prints the stack trace and returns "0%".
            long value = Math.round(Double.valueOf(number));
            result = String.format("%d%%", value);
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    //解析时间
    public static DateTime parseDateTime(String dateTime) {
        DateTime date = new DateTime();
        if (TextUtils.isEmpty(dateTime)) {
            return date;
        }
        // At least three fractional digits are required, and only the first three are used. For
        // example, ".1234567" gives 123 milliseconds. find() also matches a timestamp embedded in
        // longer text.
        String str = "(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})\\.(\\d{3,})";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(dateTime);
        // Without a match, the DateTime keeps its default field values, the same as for empty
        // input.
        if (m.find()) {
            date.year = Integer.valueOf(m.group(1));
            date.month = Integer.valueOf(m.group(2));
            date.day = Integer.valueOf(m.group(3));
            date.hour = Integer.valueOf(m.group(4));
            date.minute = Integer.valueOf(m.group(5));
            date.second = Integer.valueOf(m.group(6));
            date.miliSecond = Integer.valueOf(m.group(7).substring(0, 3));
        }
        return date;
    }

    /**
     * 时间格式化
     *
     * @return yyyy-MM-dd HH:mm
     */
    public static String formatDateTimeMinute(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        SimpleDateFormat sdfA = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat sdfC = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = null;
        if (!TextUtils.isEmpty(dateTime)) {
            // A dot in the input selects the millisecond pattern. Empty input returns null, and a
            // failed parse returns "". The other formatters below follow the same rules.
            if (dateTime.contains(".")) {
                time = "";
                try {
                    // SimpleDateFormat.parse stops at the end of the pattern, so trailing
                    // characters after the matched part are ignored.
                    Date date = sdf.parse(dateTime);
                    time = sdfC.format(date);
                } catch (ParseException ex) {
                }
            } else {
                time = "";
                try {
                    Date dateA = sdfA.parse(dateTime);
                    time = sdfC.format(dateA);
                } catch (ParseException exA) {
                }
            }
        }
        return time;
    }

    /**
     * 日期格式化
     *
     * @return yyyy-MM-dd
     */
    public static String formatDate(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        SimpleDateFormat sdfA = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat sdfC = new SimpleDateFormat("yyyy-MM-dd");
        String time = null;
        if (!TextUtils.isEmpty(dateTime)) {
            if (dateTime.contains(".")) {
                time = "";
                try {
                    Date date = sdf.parse(dateTime);
                    time = sdfC.format(date);
                } catch (ParseException ex) {
                }
            } else {
                time = "";
                try {
                    Date dateA = sdfA.parse(dateTime);
                    time = sdfC.format(dateA);
                } catch (ParseException exA) {
                }
            }
        }
        return time;
    }

    /**
     * 时间格式化
     *
     * @return MM-dd HH:mm
     */
    public static String formatShortDateTime(String dateTime) {
        // formatRelativeTime falls back to this method when a time is in the future, is three or
        // more weeks old, or cannot be parsed.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        SimpleDateFormat sdfA = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat sdfC = new SimpleDateFormat("MM-dd HH:mm");
        String time = null;
        if (!TextUtils.isEmpty(dateTime)) {
            if (dateTime.contains(".")) {
                time = "";
                try {
                    Date date = sdf.parse(dateTime);
                    time = sdfC.format(date);
                } catch (ParseException ex) {
                }
            } else {
                time = "";
                try {
                    Date dateA = sdfA.parse(dateTime);
                    time = sdfC.format(dateA);
                } catch (ParseException exA) {
                }
            }
        }
        return time;
    }

    //带斜杠的
    public static String formatSlashDate(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        SimpleDateFormat sdfA = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat sdfC = new SimpleDateFormat("MM/dd");
        String time = null;
        if (!TextUtils.isEmpty(dateTime)) {
            if (dateTime.contains(".")) {
                time = "";
                try {
                    Date date = sdf.parse(dateTime);
                    time = sdfC.format(date);
                } catch (ParseException ex) {
                }
            } else {
                time = "";
                try {
                    Date dateA = sdfA.parse(dateTime);
                    time = sdfC.format(dateA);
                } catch (ParseException exA) {
                }
            }
        }
        return time;
    }

    //中文方式
    public static String formatChineseMonthDay(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        SimpleDateFormat sdfA = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat sdfC = new SimpleDateFormat("MM月dd日");
        String time = null;
        if (!TextUtils.isEmpty(dateTime)) {
            if (dateTime.contains(".")) {
                time = "";
                try {
                    Date date = sdf.parse(dateTime);
                    time = sdfC.format(date);
                } catch (ParseException ex) {
                }
            } else {
                time = "";
                try {
                    Date dateA = sdfA.parse(dateTime);
                    time = sdfC.format(dateA);
                } catch (ParseException exA) {
                }
            }
        }
        return time;
    }

    //中文方式具体到时分
    public static String formatChineseMonthDayTime(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        SimpleDateFormat sdfA = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat sdfC = new SimpleDateFormat("MM月dd日 HH:mm");
        String time = null;
        if (!TextUtils.isEmpty(dateTime)) {
            if (dateTime.contains(".")) {
                time = "";
                try {
                    Date date = sdf.parse(dateTime);
                    time = sdfC.format(date);
                } catch (ParseException ex) {
                }
            } else {
                time = "";
                try {
                    Date dateA = sdfA.parse(dateTime);
                    time = sdfC.format(dateA);
                } catch (ParseException exA) {
                }
            }
        }
        return time;
    }

    //中文方式具体时间到星期
    public static String formatChineseWeekDateTime(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        SimpleDateFormat sdfA = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // EEEE prints the weekday name in the device's default locale, while the year, month and
        // day markers are fixed Chinese text.
        SimpleDateFormat sdfC = new SimpleDateFormat("yyyy年MM月dd日 EEEE HH:mm");
        String time = null;
        if (!TextUtils.isEmpty(dateTime)) {
            if (dateTime.contains(".")) {
                time = "";
                try {
                    Date date = sdf.parse(dateTime);
                    time = sdfC.format(date);
                } catch (ParseException ex) {
                }
            } else {
                time = "";
                try {
                    Date dateA = sdfA.parse(dateTime);
                    time = sdfC.format(dateA);
                } catch (ParseException exA) {
                }
            }
        }
        return time;
    }

    //中文到日
    public static String formatChineseFullDate(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        // The no-dot branch parses only the date part. Because parse ignores trailing text, a full
        // "yyyy-MM-ddTHH:mm:ss" string without milliseconds is accepted too.
        SimpleDateFormat sdfA = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfC = new SimpleDateFormat("yyyy年MM月dd日");
        String time = null;
        if (!TextUtils.isEmpty(dateTime)) {
            if (dateTime.contains(".")) {
                time = "";
                try {
                    Date date = sdf.parse(dateTime);
                    time = sdfC.format(date);
                } catch (ParseException ex) {
                }
            } else {
                time = "";
                try {
                    Date dateA = sdfA.parse(dateTime);
                    time = sdfC.format(dateA);
                } catch (ParseException exA) {
                }
            }
        }
        return time;
    }

    public static String formatChineseMonthDayDate(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        // As in formatChineseFullDate, dot-free input is read as a date only, and any time after
        // it is ignored.
        SimpleDateFormat sdfA = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfC = new SimpleDateFormat("MM月dd日");
        String time = null;
        if (!TextUtils.isEmpty(dateTime)) {
            if (dateTime.contains(".")) {
                time = "";
                try {
                    Date date = sdf.parse(dateTime);
                    time = sdfC.format(date);
                } catch (ParseException ex) {
                }
            } else {
                time = "";
                try {
                    Date dateA = sdfA.parse(dateTime);
                    time = sdfC.format(dateA);
                } catch (ParseException exA) {
                }
            }
        }
        return time;
    }

    public static String maskPhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            // Every unanchored run of 11 digits has its middle four hidden, so "12345678901"
            // becomes "123****8901". Shorter runs are left as they are. Null or empty input
            // returns "".
            return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        }
        return "";
    }
}
