/*
 * Bottom-sheet dialog that inflates the address-choosing layout and binds its list, close button
 * and tabs. Its setters store a start node and a consumer and return this for chaining. The view
 * lifecycle only binds and unbinds the views.
 */
package edu.evbetra.mall.ui;

import android.app.Dialog;
import android.arch.lifecycle.MutableLiveData;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import edu.evbetra.address.Node;
import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.mall.R;
import edu.evbetra.mall.ui.adapter.AddressAdapter;

/**
 * 请参考{@link AddressChooseDialogFragment2}
 */
public class AddressChooseDialogFragment extends BaseBottomSheetDialogFragment {

    @BindView(R.id.rv)
    RecyclerView mRv;
    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.tabs)
    TabLayout mTabs;

    Unbinder unbinder;
    /**
     * LiveData for the node being shown; it starts with no value.
     */
    MutableLiveData<Node> currentNode = new MutableLiveData<>();
    ValueConsumer<Node> nodeConsumer;
    Node initNode;
    private AddressAdapter adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Delegates unchanged, so the dialog is the base class's standard bottom-sheet dialog.
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_address_choose, container, false);
        // The Unbinder is kept so that onDestroyView can release these view references.
        unbinder = ButterKnife.bind(this, view);


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    public AddressChooseDialogFragment setInitNode(Node initNode) {
        this.initNode = initNode;
        return this;
    }

    public AddressChooseDialogFragment setNodeConsumer(ValueConsumer<Node> nodeConsumer) {
        this.nodeConsumer = nodeConsumer;
        return this;
    }
}
