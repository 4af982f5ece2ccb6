/*
 * Edits the parent's education: a degree chosen from a picker, and a school and major typed in.
 * initData reads the starting values from intent extras and setContentView shows them.
 * setContentView also attaches an input filter that rejects text matching a character-range
 * pattern, plus watchers that show a clear button only while a field has text. The header's
 * confirm button sets result 2 and calls saveEducation. saveEducation sends the three trimmed
 * values to updateSettingInfo and, on retcode 0, copies them into the cached parent info before
 * closing.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.ParentReportEducationInput;
import edu.evbetra.parents.model.common.StatusCode;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 *@class ParentEducationalActivity
 *@Description 显示家长的学历
 */
public class ParentEducationalActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Holds the initial degree from the intent and is then overwritten by picker choices. Saving
     * reads the label text, not this field.
     */
    private String degree;
    private String school;
    private String major;
    private EditText schoolInput;
    private EditText majorInput;

    private TextView degreeView;
    private ImageView clearSchoolButton;
    private ImageView clearMajorButton;

    private OptionsPickerView pickerView;

    /**
     * The save is skipped only when all three fields are empty. If any one value is filled in, all
     * three are sent, with the empty ones sent as empty strings.
     */
    private void saveEducation() {
        final ParentReportEducationInput input = new ParentReportEducationInput();
        input.graduatedschool = this.schoolInput.getText().toString().trim();
        input.majorin = this.majorInput.getText().toString().trim();
        // The degree comes from degreeView's label, which holds the extra or the last picker
        // choice.
        input.degree = this.degreeView.getText().toString().trim();
        if (TextUtils.isEmpty(input.graduatedschool) && TextUtils.isEmpty(input.majorin)
                && TextUtils.isEmpty(input.degree)) {
            ToastUtils.showToast(getApplicationContext(), R.string.parent_input_content);
        } else {
            Observable responseObs = WebService.get().updateSettingInfo(input.toMap());
            responseObs.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<StatusCode>() {

                        private void handleSaveResult(final StatusCode statusCode) {
                            // A non-zero retcode shows the failure toast and keeps the screen open
                            // so the user can retry.
                            if (statusCode.getRetcode() != 0) {
                                Toast.makeText(getApplicationContext(), R.string.modify_fail, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Toast.makeText(getApplicationContext(), R.string.modify_success, Toast.LENGTH_SHORT).show();
                            // The shared object from MainConstants is changed in place, so later
                            // readers of it see the saved values without another request.
                            ParentsLoginResponse response = MainConstants.getParentInfo();
                            response.graduatedschool = input.graduatedschool;
                            response.majorin = input.majorin;
                            response.degree = input.degree;
                            finish();
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Any error in the request shows the same failure toast as a non-zero
                            // retcode and leaves the screen open.
                            Toast.makeText(getApplicationContext(), R.string.modify_fail, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(StatusCode statusCode) {
                            handleSaveResult(statusCode);
                        }
                    });
        }
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of the given view identifies which window's keyboard to hide.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.parent_activity_educational;
    }

    @Override
    protected void initData() {
        degree = getIntent().getStringExtra("degree");
        school = getIntent().getStringExtra("school");
        major = getIntent().getStringExtra("major");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_title_confirm:
                // The result is set before the request. Any later finish therefore returns 2,
                // including one from the back button after a failed save.
                setResult(2);
                saveEducation();
                break;
            case R.id.view_setting_edu:
                // Hides the keyboard from the root view's window before the picker opens.
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                if(imm.isActive()) hideKeyboard(findViewById(R.id.view_root));
                // A new list and a new listener are set each time the picker opens. The listener
                // reads from this same list, so picker indices map straight onto
                // R.array.educatonal.
                final ArrayList<String> items = new ArrayList<String>();
                String[] degrees  = getResources().getStringArray(R.array.educatonal);
                for(int i=0;i<degrees.length;i++){
                    items.add(degrees[i]);
                }
                pickerView.setPicker(items);
                pickerView.setCyclic(false);
                // Starts the first wheel at index 2, the third degree, whatever the current value
                // is.
                pickerView.setSelectOptions(2, 2);
                pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        degreeView.setText(items.get(options1));
                        degree = items.get(options1);
                    }
                });
                pickerView.show();
                break;
            case R.id.img_clear_school:
                // Clearing triggers afterTextChanged, which hides the clear button again.
                schoolInput.setText("");
                break;
            case R.id.img_clear_major:
                majorInput.setText("");
                break;
        }
    }

    @Override
    protected void setContentView() {
        InputFilter filter = new InputFilter() {
            Pattern pattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // The whole inserted source is searched, not just start to end, and a match
                // anywhere drops the entire insertion. Returning "" replaces the insertion with
                // nothing, while returning null accepts it unchanged. For example, pasting text
                // with one matching character inserts none of it.
                Matcher matcher = pattern.matcher(source);

                if (matcher.find()) {
                    Toast.makeText(ParentEducationalActivity.this, R.string.forbid_input_emoji, Toast.LENGTH_SHORT).show();
                    return "";
                }
                return null;
            }
        };

        degreeView = (TextView) findViewById(R.id.textview_edu);
        if (!TextUtils.isEmpty(degree)) {
            degreeView.setText(degree);
        }

        clearSchoolButton = (ImageView) findViewById(R.id.img_clear_school);
        clearSchoolButton.setOnClickListener(this);

        clearMajorButton = (ImageView) findViewById(R.id.img_clear_major);
        clearMajorButton.setOnClickListener(this);

        findViewById(R.id.view_setting_edu).setOnClickListener(this);

        pickerView = new OptionsPickerView(this);
        schoolInput = (EditText) findViewById(R.id.input_school);
        // The starting text is set before the filter and the watcher are attached. It is therefore
        // not filtered, and the watcher does not react to it, so it cannot show the clear button.
        if (!TextUtils.isEmpty(school)) {
            schoolInput.setText(school);
        }
        // Setting an array replaces any filters already on the field.
        schoolInput.setFilters(new InputFilter[]{filter});
        schoolInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is visible only while the field has text.
                if (!TextUtils.isEmpty(s.toString())) {
                    clearSchoolButton.setVisibility(View.VISIBLE);
                } else {
                    clearSchoolButton.setVisibility(View.GONE);
                }
            }
        });

        majorInput = (EditText) findViewById(R.id.input_major);
        if (!TextUtils.isEmpty(major)) {
            majorInput.setText(major);
        }
        majorInput.setFilters(new InputFilter[]{filter});
        majorInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    clearMajorButton.setVisibility(View.VISIBLE);
                } else {
                    clearMajorButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void setHeader() {
        // Back closes without saving and without setting a result here.
        findViewById(R.id.parent_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.parent_title_content)).setText(R.string.parent_educational_info);
        TextView confirmView = (TextView) findViewById(R.id.parent_title_confirm);
        // Makes the confirm button visible and routes its taps to onClick, which saves.
        confirmView.setVisibility(View.VISIBLE);
        confirmView.setOnClickListener(this);
    }
}
