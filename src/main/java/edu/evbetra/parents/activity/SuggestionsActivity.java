/*
 * Collects parent feedback as text plus images chosen in an external selector, which is limited to
 * six, and submits it. Chosen paths are kept in imagePaths ahead of a trailing placeholder entry
 * that the grid draws as the add button. Tapping any cell opens the selector, and its result
 * replaces the list. Text-only feedback goes straight to submitFeedback with an empty image array.
 * Feedback with images first fetches an upload token, shrinks and re-encodes each image to a file,
 * and uploads each file. Once every upload has reported back, it submits the collected URLs as a
 * JSON array string.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import edu.evbetra.R;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.ParentGetQiniuTokenInput;
import edu.evbetra.parents.model.UpLoadFeedImageInput;
import edu.evbetra.parents.model.common.QiNiuToken;
import edu.evbetra.parents.model.common.StatusCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @desc Parent feedback: text plus optional images uploaded to Qiniu.
 */
public class SuggestionsActivity extends BaseActivity2 implements View.OnClickListener {

    private GridView imageGrid;
    // selected image paths; the last entry is always the "add image" placeholder
    private ArrayList<String> imagePaths = new ArrayList<>();
    private EditText feedbackEdit;
    private Button submitButton;
    private ImageGridAdapter imageAdapter;

    /**
     * Bounds are read first without allocating pixels, then the sample size comes from the longer
     * side. A 1920x1080 image gives 1920 / 480 = 4, and a 1080x1920 one gives (int) 2.4 = 2.
     * Square images (equal sides) follow the width rule; images within 480x800 decode at full size.
     */
    private Bitmap decodeScaledBitmap(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inJustDecodeBounds = false;
        int maxwidth = 480;
        int maxheight = 800;
        int ratio;
        if (opts.outWidth >= opts.outHeight && opts.outWidth > maxwidth) {
            ratio = (int) (opts.outWidth / ((float) maxwidth));
        } else if (opts.outWidth < opts.outHeight && opts.outHeight > maxheight) {
            ratio = (int) (opts.outHeight / ((float) maxheight));
        } else {
            ratio = 1;
        }

        opts.inSampleSize = ratio > 0 ? ratio : 1;
        return BitmapFactory.decodeFile(path, opts);
    }

    private void resetImagePaths() {
        imagePaths.clear();
        imagePaths.add(getPackageName() + "/" + R.drawable.ic_add_image);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_give_feedback;
    }

    @Override
    protected void initData() {
        // imageAdapter is created in setContentView over this same list object, so later edits to
        // imagePaths appear in the grid after notifyDataSetChanged.
        resetImagePaths();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 123 matches the request code used when the grid opens the selector, and
        // "selector_results" is the key the selector returns its picks under.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            ArrayList<String> path = data.getStringArrayListExtra("selector_results");
            if (path != null && path.size() >= 1) {
                // The new selection replaces the old list rather than adding to it, and inserting
                // at index 0 keeps the placeholder last. An empty or missing result keeps the
                // current picks.
                resetImagePaths();
                imagePaths.addAll(0, path);
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Upload progress shared between the loop in uploadImages and the upload callbacks. Both the
     * count and the URL list are reset at the start of each upload round.
     */
    private int uploadedCount;
    private List<String> uploadedUrls;
    private String uploadToken;
    private String description;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.give_feedback_complete:

                String edittextForSuggest = feedbackEdit.getText()
                        .toString().trim();

                // When only the placeholder is present there are no images, so blank text with no
                // images is rejected before any network call.
                if (TextUtils.isEmpty(edittextForSuggest)
                        && imagePaths.size() < 2) {
                    Toast.makeText(this, R.string.suggest_content_null,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                showProgressDialog(R.string.uploading);
                // After the check above, blank text here implies at least one image, so this
                // branch is taken exactly when images are chosen.
                if (TextUtils.isEmpty(edittextForSuggest) || imagePaths.size() >= 2) {
                    ParentGetQiniuTokenInput input = new ParentGetQiniuTokenInput();
                    input.action = "getuploadtoken";
                    input.resource_type = "img";
                    WebService.get()
                            .getQiniuToken(input.toMap())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    dismissProgressDialog();
                                    Toast.makeText(getApplicationContext(), getString(R.string.feedback_failed), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onNext(Object o) {
                                    handleToken((QiNiuToken) o);
                                }

                                private void handleToken(QiNiuToken token) {
                                    uploadImages(token);
                                }
                            });
                } else {
                    // Text with no images skips the token and upload steps and sends images as an
                    // empty JSON array string.
                    UpLoadFeedImageInput input = new UpLoadFeedImageInput();
                    input.description = edittextForSuggest;
                    input.images = "[]";
                    submitFeedback(input);
                }
                break;

            default:
                break;
        }
    }

    /**
     * A non-zero token retcode only dismisses the dialog, with no message. Each entry except the
     * trailing placeholder is decoded at reduced size and written as JPEG at quality 50. The file
     * is named "feedback" plus its index on external storage, replacing any earlier file of that
     * name. It is then uploaded with the token and a null key.
     */
    private void uploadImages(QiNiuToken token) {
        if (token.retcode == 0) {
            uploadToken = token.uptoken;
            // The text is read untrimmed here, while the empty check in onClick used the trimmed
            // text.
            description = feedbackEdit.getText().toString();
            UploadManager uploadManager = new UploadManager(WebService.QINIU_CONFIG);
            uploadedUrls = new ArrayList<>();
            uploadedCount = 0;
            for (int i = 0; i < imagePaths.size() - 1; i++) {
                Bitmap bitmap = decodeScaledBitmap(imagePaths.get(i));
                String sdcard = Environment.getExternalStorageDirectory().toString();
                File file = new File(sdcard, "feedback" + i);
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    // A failure while writing any file ends the round with a failure toast. The
                    // finally block closes the stream if the close above was skipped.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    out.flush();
                    out.close();
                    bitmap.recycle();
                } catch (Exception e) {
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(), getString(R.string.feedback_failed), Toast.LENGTH_LONG).show();
                    return;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                uploadManager.put(file, null, uploadToken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                        try {
                            // URLs are appended in the order the uploads complete, each made from
                            // the Qiniu domain prefix plus the key in the response. A null
                            // response or a missing key falls into the catch.
                            uploadedUrls.add(WebService.QINIUDOMIN + jsonData.getString("key"));
                            uploadedCount++;
                            // Fires once the count reaches the number of real images. For example,
                            // with three chosen images the list size is 4, so the third completion
                            // triggers submission.
                            if (uploadedCount == imagePaths.size() - 1) {
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The JSON text is built by hand, wrapping each URL in
                                        // quotes and adding a comma after each one.
                                        StringBuilder images = new StringBuilder();
                                        images.append("[");
                                        for (int j = 0; j < imagePaths.size() - 1; j++) {
                                            images.append("\"")
                                                    .append(uploadedUrls.get(j))
                                                    .append("\"")
                                                    .append(",");
                                        }
                                        // Drops the final comma before closing the bracket, so two
                                        // URLs a and b yield ["a","b"]. This path always has at
                                        // least one URL, because it only runs when images were
                                        // uploaded.
                                        images.deleteCharAt(images.length() - 1)
                                                .append("]");
                                        UpLoadFeedImageInput input = new UpLoadFeedImageInput();
                                        input.description = description;
                                        input.images = images.toString();
                                        showProgressDialog(R.string.loading);
                                        submitFeedback(input);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            dismissProgressDialog();
                            Toast.makeText(getApplicationContext(), getString(R.string.feedback_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                }, null);
            }
        } else {
            dismissProgressDialog();
        }
    }

    private void submitFeedback(UpLoadFeedImageInput input) {
        // Both the text-only path and the upload path pass through here, so the progress dialog is
        // shown again even if the caller already showed it.
        showProgressDialog(R.string.loading);
        WebService.get()
                .submitFeedback(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), getString(R.string.feedback_failed), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleStatus((StatusCode) o);
                    }

                    // The dialog is dismissed first in every case, and a null status ends
                    // silently. Retcode 0 shows the success toast and closes the screen. A
                    // non-zero code with a server message shows the limit toast; without a message
                    // it shows the generic failure toast.
                    private void handleStatus(StatusCode statusCode) {
                        dismissProgressDialog();
                        if (statusCode != null) {
                            if (statusCode.getRetcode() == 0) {
                                Toast.makeText(getApplicationContext(), getString(R.string.feedback_success), Toast.LENGTH_LONG)
                                        .show();
                                finish();
                            } else {
                                if (!TextUtils.isEmpty(statusCode.getMsg())) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.feedback_limit), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.feedback_failed), Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        }
                    }

                });
    }

    @Override
    protected void setContentView() {
        InputFilter mEmojiFilter = new InputFilter() {
            Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                // Under the InputFilter contract, returning "" discards the whole inserted chunk
                // when any character in it matches, and returning null keeps the input unchanged.
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    Toast.makeText(SuggestionsActivity.this, R.string.forbid_input_emoji, Toast.LENGTH_SHORT).show();
                    return "";
                }
                return null;
            }

        };
        feedbackEdit = (EditText) findViewById(R.id.feedback_edittext_questions);
        feedbackEdit.setFilters(new InputFilter[]{mEmojiFilter});
        submitButton = (Button) findViewById(R.id.give_feedback_complete);
        submitButton.setOnClickListener(this);
        imageGrid = (GridView) findViewById(R.id.gridView_parent_feedback);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SuggestionsActivity.this, ImagesSelectorActivity.class);
                // Selector options: up to 6 images, a minimum image size of 50000, and the camera
                // shown.
                intent.putExtra("selector_max_image_number", 6);
                intent.putExtra("selector_min_image_size", 50000);
                intent.putExtra("selector_show_camera", true);

                // subList leaves out the placeholder, so only real picks are passed to the
                // selector as already selected.
                ArrayList<String> mResults = new ArrayList<>();
                mResults.addAll(imagePaths.subList(0, imagePaths.size() - 1));
                intent.putStringArrayListExtra("selector_initial_selected_list", mResults);
                startActivityForResult(intent, 123);

            }
        });
        imageAdapter = new ImageGridAdapter(this, imagePaths);
        // Each column is a sixth of the stored screen width.
        imageGrid.setColumnWidth((MainConstants.screenWidth
                / 6));
        imageGrid.setAdapter(imageAdapter);

    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.parent_title_content)).setText(getString(R.string.feed_back_text));
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
    }

    private class ImageGridAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<String> paths;

        public ImageGridAdapter(Context context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;
        }

        @Override
        public int getCount() {
            // The grid is capped at 6 cells. With six picks the list holds seven entries, so the
            // placeholder at index 6 is not drawn.
            int size = 0;
            if (paths == null) {
                size = 0;
            } else if (paths.size() > 6) {
                size = 6;
            } else {
                size = paths.size();
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            // A lookup out of range returns an empty string instead of throwing.
            return paths != null && position >= 0
                    && position < paths.size() ? paths.get(position)
                    : new String("");
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ImageItemViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.teacher_suggestion_item, null);
                viewHolder = new ImageItemViewHolder();
                viewHolder.imageView = (SimpleDraweeView) convertView
                        .findViewById(R.id.imageView_item);
                viewHolder.deleteView = (ImageView) convertView
                        .findViewById(R.id.delete_flag);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ImageItemViewHolder) convertView.getTag();
            }
            String path = paths.get(position);

            if (!TextUtils.isEmpty(path)) {
                // The last entry is the placeholder: it has no delete badge and loads as a
                // resource URI. Other entries are local files shown with a delete badge.
                if (position == paths.size() - 1) {
                    viewHolder.deleteView.setVisibility(View.GONE);
                    viewHolder.imageView.setImageURI(Uri
                            .parse("res://" + path));
                } else {
                    viewHolder.deleteView.setVisibility(View.VISIBLE);
                    viewHolder.deleteView
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removes by the position captured at bind time, then redraws
                                    // so each row rebinds its listener with its new position.
                                    paths.remove(position);
                                    imageAdapter.notifyDataSetChanged();
                                }
                            });
                    viewHolder.imageView.setImageURI(Uri
                            .parse("file://" + path));
                }
            }
            return convertView;
        }

        private class ImageItemViewHolder {
            public SimpleDraweeView imageView;
            public ImageView deleteView;
        }
    }
}
