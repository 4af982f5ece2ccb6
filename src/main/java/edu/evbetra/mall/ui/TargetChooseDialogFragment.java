/*
 * Shows a full-screen dialog listing IdAndName entries and hands the tapped entry to a callback.
 * Callers chain setHolderActivity, setNameList and setNameConsumer, then call show, which uses the
 * fragment manager stored by setHolderActivity. onCreateDialog builds the dialog once and keeps it
 * in mDialog, binds the views with ButterKnife, and wires a TargetChooseAdapter whose callback
 * closes the dialog and forwards the entry. onDestroyView releases the view bindings.
 */
package edu.evbetra.mall.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.mall.R;
import edu.evbetra.mall.ui.adapter.TargetChooseAdapter;
import edu.evbetra.student.module.main.entity.IdAndName;

import java.util.List;

/**
 * 子女（我自己）选择列表
 */

public class TargetChooseDialogFragment extends DialogFragment {

    private FragmentManager mFragmentManager;
    private Context mContext;
    Unbinder unbinder;
    private List<IdAndName> nameList;
    private ValueConsumer<IdAndName> nameConsumer;
    /**
     * Built on the first onCreateDialog call and returned unchanged on later calls.
     */
    private Dialog mDialog;

    @BindView(R.id.student_title_back_img)
    ImageView mStudentTitleBackImg;
    @BindView(R.id.student_title_content)
    TextView mStudentTitleContent;
    @BindView(R.id.title_new_title)
    RelativeLayout mTitleNewTitle;
    @BindView(R.id.rv)
    RecyclerView mRv;

    /**
     * Needs mDialog to exist; it stretches the window to match the screen in both directions and
     * centers it.
     */
    private void initWindow() {
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (mDialog == null) {
            // mContext comes from setHolderActivity, or from the host activity when the fragment
            // is restored by the system.
            if (mContext == null) {
                mContext = getActivity();
            }
            mDialog = new Dialog(mContext, R.style.anim_activity);
            mDialog.setContentView(R.layout.dialog_target_choose);

            initWindow();
            // Binding must follow setContentView, because the views are looked up in the dialog's
            // content.
            unbinder = ButterKnife.bind(this, mDialog);

            mRv.setLayoutManager(new LinearLayoutManager(mContext));
            // The list is read here, so setNameList must be called before the dialog is first
            // created. A tap dismisses the dialog first, then gives the entry to the consumer if
            // one is set.
            mRv.setAdapter(new TargetChooseAdapter(nameList, kid -> {
                dismissAllowingStateLoss();

                if (nameConsumer != null) {
                    nameConsumer.accept(kid);
                }
            }));

            mStudentTitleBackImg.setOnClickListener(v -> {
                dismissAllowingStateLoss();
            });

            mStudentTitleContent.setText(R.string.choose_child);
        }


        return mDialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset keep a second onDestroyView from unbinding twice, which the
        // binding rejects with an exception.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Also stores the activity's support fragment manager, which show passes on; calling show
     * without this first leaves the manager null.
     */
    public TargetChooseDialogFragment setHolderActivity(FragmentActivity holderActivity) {
        this.mContext = holderActivity;
        this.mFragmentManager = holderActivity.getSupportFragmentManager();
        return this;
    }

    public TargetChooseDialogFragment setNameConsumer(ValueConsumer<IdAndName> nameConsumer) {
        this.nameConsumer = nameConsumer;
        return this;
    }


    public TargetChooseDialogFragment setNameList(List<IdAndName> nameList) {
        this.nameList = nameList;
        return this;
    }

    public void show() {
        // The simple class name is used as the fragment tag.
        super.show(mFragmentManager, getClass().getSimpleName());
    }
}
