/*
 * Form screen where the user enters a recipient name, phone number, region and street address for
 * shipping. It prefills every field from the shared MallContext and lets the region be picked
 * through AddressChooseDialogFragment2. On save it checks the fields in order and writes each one
 * to MallContext as it passes. Only when all four pass does it call saveAddress, return RESULT_OK
 * with the launching intent and finish.
 */
package edu.evbetra.mall.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import edu.evbetra.address.Node;
import edu.evbetra.address.NodeType;
import edu.evbetra.mall.MallActivity;
import edu.evbetra.mall.R;
import edu.evbetra.mall.context.MallContext;
import edu.evbetra.student.util.ToastHelper;

public class AddressActivity extends MallActivity {

    private static final String TAG = "====_" + AddressActivity.class.getSimpleName();

    @BindView(R.id.et_address)
    TextView mEtAddress;
    @BindView(R.id.et_detail_address)
    EditText mEtDetailAddress;
    @BindView(R.id.et_name)
    EditText mEtName;
    @BindView(R.id.et_phone_number)
    EditText mEtPhoneNumber;
    @BindView(R.id.tv_save)
    TextView mTvSave;
    Node addressNode;


    private void showAddressChooseFragment() {
        new AddressChooseDialogFragment2()
                .setHolderActivity(getActivity())
                .setNodeConsumer(node -> {
                    // The picker reports every node tapped, including provinces and cities, so
                    // addressNode can hold an unfinished region until save rejects it.
                    addressNode = node;
                    mEtAddress.setText(MallUtil.getAddressOf(node));
                    Log.i(TAG, node.toString());
                })
                .setInitNode(addressNode)
                .show();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, AddressActivity.class));
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_address;
    }

    @Override
    protected void setContentView() {
        super.setContentView();
        mStudentTitleContent.setText(R.string.mall_fill_address);


        MallContext mallContext = MallContext.get();
        mEtName.setText(mallContext.getTargetShipName());
        // When the stored number is empty, the phone field is left as it is instead of being set.
        if (!"".equals(mallContext.getTargetShiphoneNubmer())) {
            mEtPhoneNumber.setText(mallContext.getTargetShiphoneNubmer());
        }
        addressNode = mallContext.getAddressNode();
        mEtAddress.setText(MallUtil.getAddressOf(addressNode));
        mEtDetailAddress.setText(mallContext.getAddress());

        mTvSave.setOnClickListener(v -> {
            //校验
            String name = mEtName.getText().toString();
            if ("".equals(name)) {
                ToastHelper.show(getApplicationContext(), R.string.mall_hint_name);
                mEtName.requestFocus();
                return;
            }
            // Each value is written to MallContext right after its check passes. A later failure
            // therefore leaves the earlier fields updated there, without saveAddress being called.
            mallContext.setTargetShipName(name);

            String number = mEtPhoneNumber.getText().toString();
            if ("".equals(number)) {
                mEtPhoneNumber.requestFocus();
                ToastHelper.show(getApplicationContext(), R.string.mall_hint_phone_number);
                return;
            }
            mallContext.setTargetShiphoneNubmer(number);
            // A region counts as complete only at an AREA node. Otherwise the picker reopens from
            // the current node so the user can finish drilling down.
            if (addressNode == null || addressNode.getNodeType() != NodeType.AREA) {
                ToastHelper.show(getApplicationContext(), R.string.mall_hint_address);
                showAddressChooseFragment();
                return;
            } else {
                mallContext.setAddressNode(addressNode);
            }
            String detailAddress = mEtDetailAddress.getText().toString();
            if ("".equals(detailAddress)) {
                ToastHelper.show(getApplicationContext(), R.string.mall_hint_detail_address);
                mEtDetailAddress.requestFocus();
                return;
            }
            mallContext.setAddress(detailAddress);

            mallContext.saveAddress();
            setResult(RESULT_OK,getIntent());
            finish();

        });

        mEtAddress.setOnClickListener(v -> showAddressChooseFragment());
        // Posting runs the focus request later on the UI thread instead of during setup.
        mEtName.post(() -> mEtName.requestFocus());
    }
}
