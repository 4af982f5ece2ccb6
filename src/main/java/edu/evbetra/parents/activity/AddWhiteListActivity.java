/*
 * Shows, adds and deletes the phone numbers on a child's white list, talking to the server through
 * WebService with RxJava: each request runs on the io scheduler and its result comes back on the
 * main thread. initData reads the child passed in the intent under "FORWARD_DATA" and puts its
 * cuid into one reusable input object per request kind; setContentView then builds the list and
 * loads it, so those inputs must exist first. Adding goes through a form popup whose confirm
 * button fills the shared add input, and a successful reply appends the same values to the adapter
 * instead of reloading. Deleting starts from a row's delete icon and removes that row locally once
 * the server answers with retcode 0, and the empty image is shown whenever the list ends up empty.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse.Children;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.AddWhitePhoneInput;
import edu.evbetra.parents.model.DeleteWhitePhoneInput;
import edu.evbetra.parents.model.FetchWhiteListInput;
import edu.evbetra.parents.model.WhiteListInfo;
import edu.evbetra.parents.model.WhiteListInfo.WhitePhone;
import edu.evbetra.parents.model.common.StatusCode;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddWhiteListActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Form popup for a new number; addPhone dismisses it after a successful save, so it has to be
     * the window showReportPopup created last.
     */
    private PopupWindow reportPopup;
    /**
     * The three form fields are looked up again each time showReportPopup inflates a new form, so
     * they always point at the current one.
     */
    private EditText nameEdit;
    private EditText relationEdit;
    private EditText numberEdit;
    /**
     * Child taken from the intent; its cuid goes into every request and its name fills the header.
     */
    private Children child;
    /**
     * Image shown in place of the list while no numbers are held.
     */
    private ImageView emptyView;
    /**
     * The request inputs are created once in initData and reused; the add and delete inputs are
     * overwritten field by field before each request, so they hold the last values sent.
     */
    private FetchWhiteListInput fetchInput;
    private AddWhitePhoneInput addInput;
    private DeleteWhitePhoneInput deleteInput;
    private WhiteListAdapter adapter;
    /**
     * Created on first use and kept for later calls.
     */
    private PopupWindow limitPopup;

    /**
     * The adapter starts on an empty list that later calls fill, clear and trim in place; the add
     * button is routed to onClick.
     */
    private void initViews() {
        emptyView = (ImageView) findViewById(R.id.iv_empty);

        TextView addNumberButton = (TextView) findViewById(R.id.tv_add_number);
        addNumberButton.setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.lv_phone);
        adapter = new WhiteListAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);
    }

    /**
     * Sends the filled add input; on retcode 0 the adapter gets a row built from that same input,
     * so the list shows what was typed without fetching again. An error or any non-zero retcode
     * shows the add-failed toast and leaves the form open for another try.
     */
    private void addPhone(final AddWhitePhoneInput addInput) {
        showProgressDialog(R.string.loading);
        WebService.get().saveWhiteList(addInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissProgressDialog();
                        ToastUtils.showToast(getApplicationContext(), R.string.add_failed);
                    }

                    @Override
                    public void onNext(StatusCode statusCode) {
                        dismissProgressDialog();
                        if (statusCode.getRetcode() != 0) {
                            ToastUtils.showToast(getApplicationContext(), R.string.add_failed);
                        } else {
                            ToastUtils.showToast(getApplicationContext(), R.string.parent_add_child_success);
                            // The list now holds at least one number, so the empty image is
                            // hidden.
                            emptyView.setVisibility(View.GONE);
                            adapter.addPhone(addInput);
                            reportPopup.dismiss();
                        }
                    }
                });
    }

    /**
     * position is the row index captured when the row was last drawn; the row is removed locally
     * only after the server accepts, and removeAt ignores an index outside the list.
     */
    private void deletePhone(DeleteWhitePhoneInput deleteInput, final int position) {
        showProgressDialog(R.string.loading);
        WebService.get().removeWhiteList(deleteInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissProgressDialog();
                        ToastUtils.showToast(getApplicationContext(), R.string.delete_failed);
                    }

                    @Override
                    public void onNext(StatusCode statusCode) {
                        dismissProgressDialog();
                        if (statusCode.getRetcode() != 0) {
                            ToastUtils.showToast(getApplicationContext(), R.string.delete_failed);
                        } else {
                            ToastUtils.showToast(getApplicationContext(), R.string.delete_success);
                            adapter.removeAt(position);
                            // For example, deleting the only number takes the count from 1 to 0
                            // and brings the empty image back.
                            if (adapter.getCount() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * Loads the whole list in one request. An error only closes the progress dialog, and a
     * non-zero retcode shows a toast and leaves the rows untouched.
     */
    private void fetchWhiteList(FetchWhiteListInput fetchInput) {
        showProgressDialog(R.string.loading);
        WebService.get().getWhiteList(fetchInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WhiteListInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(WhiteListInfo whiteListInfo) {
                        dismissProgressDialog();
                        if (whiteListInfo.retcode != 0) {
                            ToastUtils.showToast(getApplicationContext(), R.string.fetch_white_list_failed);
                        } else {
                            // A null or empty list on success shows the empty image; setPhones
                            // then ignores a null list, so any rows already held stay.
                            if (whiteListInfo.phone_white_list != null && whiteListInfo.phone_white_list.size() >= 1) {
                                emptyView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            adapter.setPhones(whiteListInfo.phone_white_list);
                        }
                    }
                });
    }

    /**
     * Checks name, then relation, then phone, and toasts only the first empty one: with both name
     * and phone empty, only the name toast appears. Returns true only when all three are
     * non-empty.
     */
    private boolean validateInput(String name, String relation, String phone) {
        boolean valid = false;
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(getApplicationContext(), R.string.name_is_not_allow_null);
        } else if (TextUtils.isEmpty(relation)) {
            ToastUtils.showToast(getApplicationContext(), R.string.invitation_is_null);
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getApplicationContext(), R.string.phone_is_not_allow_null);
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Reached from onClick once the adapter holds 10 or more numbers. The window fills the screen
     * below the title bar and is focusable, so it takes input until its confirm button closes it.
     */
    private void showLimitPopup() {
        View limitView = LayoutInflater.from(this).inflate(R.layout.item_add_phone_limit_view, null);
        TextView confirmView = (TextView) limitView.findViewById(R.id.tv_confirm);
        if (limitPopup == null) {
            limitPopup = new PopupWindow(limitView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        limitPopup.setFocusable(true);

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limitPopup.dismiss();
            }
        });

        limitPopup.setAnimationStyle(R.style.teacher_popwindow_animation);
        limitPopup.showAsDropDown(findViewById(R.id.view_title), 0, 0);
    }

    /**
     * Inflates a fresh form on each call and replaces reportPopup and the three edit fields, so
     * the confirm handler and addPhone always act on the form now on screen.
     */
    private void showReportPopup() {
        View reportView = LayoutInflater.from(this).inflate(R.layout.item_add_phone_report_view, null);
        TextView cancelView = (TextView) reportView.findViewById(R.id.tv_cancel);
        TextView confirmView = (TextView) reportView.findViewById(R.id.tv_confirm);

        nameEdit = (EditText) reportView.findViewById(R.id.et_name);
        relationEdit = (EditText) reportView.findViewById(R.id.et_relation);
        numberEdit = (EditText) reportView.findViewById(R.id.et_number);

        reportPopup = new PopupWindow(reportView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        reportPopup.setFocusable(true);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportPopup.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString();
                String relation = relationEdit.getText().toString();
                String phone = numberEdit.getText().toString();

                // Only when all three fields are filled does the shared add input get overwritten
                // and sent; the phone text is stored as a long.
                if (validateInput(name, relation, phone)) {
                    addInput.name = name;
                    addInput.relation = relation;
                    addInput.phonenumber = Long.parseLong(phone);
                    addPhone(addInput);
                }
            }
        });
        reportPopup.setAnimationStyle(R.style.teacher_popwindow_animation);
        reportPopup.showAsDropDown(findViewById(R.id.view_title), 0, 0);
    }

    /**
     * Opened by the header's mark icon; each call builds its own window, which only its confirm
     * button closes.
     */
    private void showSuccessPopup() {
        View successView = LayoutInflater.from(this).inflate(R.layout.item_bind_child_success_view, null);
        TextView confirmView = (TextView) successView.findViewById(R.id.tv_confirm);

        final PopupWindow popupWindow = new PopupWindow(successView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setAnimationStyle(R.style.teacher_popwindow_animation);
        popupWindow.showAsDropDown(findViewById(R.id.view_title), 0, 0);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_add_white_list;
    }

    /**
     * Every input takes the same cuid, so all three requests target one student. With no Children
     * under "FORWARD_DATA", child is null and reading cuid throws a NullPointerException.
     */
    @Override
    protected void initData() {
        child = (Children) getIntent().getSerializableExtra("FORWARD_DATA");
        fetchInput = new FetchWhiteListInput();
        addInput = new AddWhitePhoneInput();
        deleteInput = new DeleteWhitePhoneInput();
        deleteInput.student_uid = child.cuid;
        addInput.student_uid = child.cuid;
        fetchInput.student_uid = child.cuid;
    }

    /**
     * Handles both the header mark icon, wired in setHeader, and the add button, wired in
     * initViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_mark:
                showSuccessPopup();
                break;
            case R.id.tv_add_number:
                // at most 10 numbers may be added
                if (adapter.getCount() < 10) {
                    showReportPopup();
                } else {
                    showLimitPopup();
                }
                break;
            default:
                break;
        }

    }

    /**
     * The adapter has to exist before the fetch so the reply has somewhere to go; fetchInput must
     * already have been set by initData.
     */
    @Override
    protected void setContentView() {
        initViews();
        fetchWhiteList(fetchInput);
    }

    /**
     * The text back view is hidden in favour of the image one, which finishes the activity; the
     * title shows child's name, so initData must have run.
     */
    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        findViewById(R.id.iv_mark).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.parent_title_confirm);
        title.setText(R.string.white_list_text);

        TextView childName = (TextView) findViewById(R.id.parent_title_content);
        childName.setText(child.getName());

        ImageView backImg = (ImageView) findViewById(R.id.parent_title_back_img);
        backImg.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Keeps its rows in the list it was given and changes that list in place; every change calls
     * notifyDataSetChanged so the ListView redraws.
     */
    private class WhiteListAdapter extends BaseAdapter {

        private Context context;
        private List<WhitePhone> phones;

        private WhiteListAdapter(Context context, List<WhitePhone> phones) {
            this.context = context;
            this.phones = phones;
        }

        /**
         * An index outside 0..size-1 changes nothing, so a stale position does not throw.
         */
        private void removeAt(int location) {
            if (location >= 0 && location < phones.size()) {
                phones.remove(location);
                notifyDataSetChanged();
            }
        }

        /**
         * Builds the row from the add input's values as they are at this call.
         */
        private void addPhone(AddWhitePhoneInput addInput) {
            WhitePhone phone = new WhitePhone();
            phone.number = addInput.phonenumber;
            phone.name = addInput.name;
            phone.relation = addInput.relation;
            phones.add(phone);
            notifyDataSetChanged();
        }

        /**
         * Replaces every row with the server's list; null leaves the rows as they were.
         */
        private void setPhones(List<WhitePhone> whitePhones) {
            if (whitePhones != null) {
                phones.clear();
                phones.addAll(whitePhones);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return phones == null ? 0 : phones.size();
        }

        /**
         * A negative position returns an empty WhitePhone instead of throwing.
         */
        @Override
        public Object getItem(int position) {
            if (phones != null && position <= phones.size() && position >= 0) {
                return phones.get(position);
            } else {
                return new WhitePhone();
            }
        }

        @Override
        public long getItemId(int position) {
            // The row index serves as the id.
            return position;
        }

        /**
         * Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row is
         * first inflated. The delete listener is set again on each bind, so it carries the number
         * and position of the data now in the row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_white_list, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.relationView = (TextView) convertView.findViewById(R.id.tv_relation);
                holder.numberView = (TextView) convertView.findViewById(R.id.tv_number);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final WhitePhone phone = phones.get(position);
            if (phone != null) {
                holder.nameView.setText(phone.name);
                holder.relationView.setText(phone.relation);
                holder.numberView.setText(String.valueOf(phone.number));
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shared delete input takes this row's number just before the request.
                        deleteInput.phonenumber = phone.number;
                        deletePhone(deleteInput, position);
                    }
                });
            }
            return convertView;
        }

        /**
         * Cached views of one row, stored in its tag.
         */
        private class ViewHolder {
            private TextView nameView;
            private TextView relationView;
            private TextView numberView;
            private ImageView deleteButton;
        }
    }

}
