/*
 * Dialog for walking an address tree from the root down to an AREA node, listing the current
 * node's children with a row of tabs for the path taken. Callers chain setHolderActivity,
 * setNodeConsumer and setInitNode, then call show; setHolderActivity supplies the context and
 * fragment manager. onCreateDialog builds the dialog once, binds the views, sizes the window and
 * runs initDialog. The LiveData currentNode is the shared state: list taps and tab taps set it.
 * Its observer rebuilds the tabs, reports the node to the consumer, and then lists the children or
 * dismisses.
 */
package edu.evbetra.mall.ui;

import android.app.Dialog;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import edu.evbetra.address.Node;
import edu.evbetra.address.NodeRepocitoryFactory;
import edu.evbetra.address.NodeType;
import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.mall.R;
import edu.evbetra.mall.ui.adapter.AddressAdapter;

/**
 * 请使用这一个！
 */
public class AddressChooseDialogFragment2 extends DialogFragment {

    @BindView(R.id.rv)
    RecyclerView mRv;
    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.tabs)
    TabLayout mTabs;

    Unbinder unbinder;
    MutableLiveData<Node> currentNode = new MutableLiveData<>();
    ValueConsumer<Node> nodeConsumer;
    Node initNode;
    private AddressAdapter adapter;
    private FragmentManager mFragmentManager;
    private Dialog mDialog;
    private Context mContext;

    private void initDialog() {
        mRv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new AddressAdapter();
        mRv.setAdapter(adapter);
        mIvClose.setOnClickListener(v -> {
            Node node = currentNode.getValue();
            // Closing reports the current node again only when it is an AREA. Any other node is
            // dropped here, though the observer has already reported it.
            if (node != null && node.getNodeType() == NodeType.AREA) {
                if (nodeConsumer != null) {
                    nodeConsumer.accept(node);
                }
            }
            dismissAllowingStateLoss();
        });


        adapter.setMClickListener(v -> currentNode.setValue(v));
        // The fragment is the lifecycle owner, so the value set at the end of initDialog reaches
        // this observer once the fragment is started.
        currentNode.observe(this, node -> {
            if (node == null) {
                return;
            }
            //更新tab
            mTabs.removeAllTabs();
            Node n = node;
            // Climbs from the node to the root, inserting each name at index 0 without selecting
            // it, so the tabs read top-down: a city under a province gives [province, city].
            while (n.getNodeType() != NodeType.ROOT) {
                mTabs.addTab(mTabs.newTab().setText(n.getName()), 0, false);
                n = n.getParent();
            }
            if (nodeConsumer != null) {
                nodeConsumer.accept(node);
            }
            if (node.getNodeType() == NodeType.AREA) {
                // When the start node is already an AREA, its first delivery keeps the dialog open
                // and clears initNode. Tapping that same area later then does dismiss.
                if (!node.equals(initNode)) {
                    dismissAllowingStateLoss();
                } else {
                    initNode = null;
                }
            } else {
                // The trailing selected tab fires onTabSelected at a position equal to the node's
                // depth. That position maps to the node's own type, so the handler returns early;
                // for example, a city gives position 2, which maps to CITY.
                mTabs.addTab(mTabs.newTab().setText(R.string.mall_choose_address), true);
                adapter.update(node.getChildren());
            }
        });
        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Each tab maps to the level above the name it shows. With tabs [province, city,
                // choose], position 0 climbs to ROOT and relists the provinces. Position 1 climbs
                // to the PROVINCE and relists its cities.
                if (position > 2) {
                    return;
                }
                NodeType nodeType = null;
                switch (position) {
                    case 0:
                        nodeType = NodeType.ROOT;
                        break;
                    case 1:
                        nodeType = NodeType.PROVINCE;
                        break;
                    case 2:
                        nodeType = NodeType.CITY;
                        break;
                }
                if (nodeType == null) {
                    return;
                }
                Node node = currentNode.getValue();
                if (node == null || node.getNodeType() == nodeType) {
                    return;
                }
                while (node.getNodeType() != nodeType) {
                    if (node.getNodeType() == NodeType.ROOT) {
                        //没找到相同nodeType
                        return;
                    }
                    node = node.getParent();
                }
                currentNode.setValue(node);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        if (initNode == null) {
            initNode = NodeRepocitoryFactory.get().getNode(-1L);
        }
        currentNode.setValue(initNode);
    }

    private void initWindow() {
        Window window = mDialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // The integer division happens first: a screen 1920 pixels high gives 1920 / 3 = 640, then
        // 640 * 2 = 1280.
        params.height = mContext.getResources().getDisplayMetrics().heightPixels / 3 * 2;
        params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);


    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Built once per instance. mContext comes from setHolderActivity, or from the host
        // activity when the fragment is restored by the system.
        if (mContext == null) {
            mContext = getActivity();
        }
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.anim_activity);
            mDialog.setContentView(R.layout.dialog_address_choose);
            // Views are bound against the dialog after its content is set, and initWindow and
            // initDialog both need them, so this order must hold.
            ButterKnife.bind(this, mDialog);

            initWindow();
            initDialog();

        }


        return mDialog;
    }


    public AddressChooseDialogFragment2 setNodeConsumer(ValueConsumer<Node> nodeConsumer) {
        this.nodeConsumer = nodeConsumer;
        return this;
    }

    public AddressChooseDialogFragment2 setInitNode(Node initNode) {
        this.initNode = initNode;
        return this;
    }

    public AddressChooseDialogFragment2 setHolderActivity(FragmentActivity activity) {
        this.mContext = activity;
        this.mFragmentManager = activity.getSupportFragmentManager();
        return this;
    }


    public void show() {
        // setHolderActivity must be called first, since mFragmentManager is set only there. The
        // tag is the class's simple name.
        show(mFragmentManager, this.getClass().getSimpleName());
    }
}
