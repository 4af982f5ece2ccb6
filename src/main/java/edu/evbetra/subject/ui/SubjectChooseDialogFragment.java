package edu.evbetra.subject.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import edu.evbetra.base.BaseDialogFragment;
import edu.evbetra.base.Bean;
import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.subject.R;
import edu.evbetra.subject.State;
import edu.evbetra.subject.SubjectManager;
import edu.evbetra.subject.SubjectManagerFactory;
import edu.evbetra.subject.SubjectNode;
import edu.evbetra.subject.SubjectType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Full-width dialog pinned to the top of the screen, listing subjects in a three-column grid; a
 * pick updates the State's current subject, notifies the listener and dismisses.
 */
public class SubjectChooseDialogFragment extends BaseDialogFragment {
    private static final int PADDING = 40;
    /**
     * Set by init, which must run before show: the dialog is built with this context and shown
     * through mFragmentManager.
     */
    private Context mContext;
    private Dialog mDialog;
    private FragmentManager mFragmentManager;
    private RecyclerView mRvSubject;
    private SubjectChooseApdater mAdapter;
    private ValueConsumer<Bean<Long>> clickListener;
    private State mState;
    /**
     * 是否在列表首位加入 id 为 0 的科目
     */
    private boolean showAll;

    private SubjectType subjectType = SubjectType.SUB;
    @Nullable
    private Map<Long, Long> unreadMap;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built once; later calls return it without reloading subjects or rewiring
        // listeners.
        if (mContext == null) {
            mContext = getActivity();
        }
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.subject_dialog_full_screen_theme);
            mDialog.setContentView(R.layout.subject_fragment_subject_choose_dialog);
            mDialog.setCanceledOnTouchOutside(true);
            mRvSubject = mDialog.findViewById(R.id.rv_subject);
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
            mRvSubject.setLayoutManager(layoutManager);
            mAdapter = new SubjectChooseApdater();
            // Captured only here, so setUnreadMap after the dialog exists does not reach the
            // adapter.
            mAdapter.setUnreadMap(unreadMap);
            final SubjectManager subjectFactory = SubjectManagerFactory.get();

            mAdapter.setClickListener(node -> {
                if (mState != null) {
                    // The id is narrowed to int; values beyond int range wrap.
                    subjectFactory.setCurrentId(mState, node.getId().intValue());
                }
                if (clickListener != null) {
                    clickListener.accept(node);
                }
                // Allows dismissal even after the host has saved its state.
                dismissAllowingStateLoss();
            });
            mRvSubject.setAdapter(mAdapter);
            initWindow();
            ValueConsumer<List<SubjectNode>> listener = (subjects) -> {
                List<SubjectNode> subjectNodes = new ArrayList<>();
                if (showAll) {
                    // The id-0 entry is prepended so it always takes the first cell.
                    subjectNodes.add(subjectFactory.getSubjectNode(0L));
                }
                subjectNodes.addAll(subjects);
                mAdapter.update(subjectNodes);
            };
            // Only SUB lists all sub subjects; any other value, including null, lists primary
            // subjects.
            if (SubjectType.SUB.equals(subjectType)) {
                subjectFactory.listAllSubSubject(listener);
            } else {
                subjectFactory.listPrimarySubject(listener);
            }
        }
        return mDialog;
    }

    private void initWindow() {
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.TOP;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.y = dip2px(mContext, PADDING);
        dialogWindow.setAttributes(lp);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 40dp at density 1.33 gives 53.2 + 0.5 = 53.7, truncated to
        // 53.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void show(FragmentActivity context, State state) {
        show(context, state, null);
    }

    public static void show(FragmentActivity context, State state, Map<Long, Long> unreadMap) {
        new SubjectChooseDialogFragment().init(context, context.getSupportFragmentManager())
                .setMState(state)
                .setUnreadMap(unreadMap)
                .show();
    }

    public SubjectChooseDialogFragment init(Context context, FragmentManager supportFragmentManager) {
        mContext = context;
        mFragmentManager = supportFragmentManager;
        return this;
    }

    public void show() {
        show(mFragmentManager, getClass().getSimpleName());
    }

    public SubjectChooseDialogFragment setClickListener(ValueConsumer<Bean<Long>> clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public SubjectChooseDialogFragment setMState(State state) {
        this.mState = state;
        return this;
    }

    public SubjectChooseDialogFragment setShowAll(boolean showAll) {
        this.showAll = showAll;
        return this;
    }

    public SubjectChooseDialogFragment setSubjectType(SubjectType subjectType) {
        this.subjectType = subjectType;
        return this;
    }

    public SubjectChooseDialogFragment setUnreadMap(@Nullable Map<Long, Long> unreadMap) {
        this.unreadMap = unreadMap;
        return this;
    }
}
