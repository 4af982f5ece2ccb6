/*
 * Binds AddressActivity's five form views onto its fields, on top of the base bindings made by
 * MallActivity_ViewBinding, and clears them on unbind. The superclass constructor runs first, and
 * the one-argument form looks views up in the activity's window decor view. Unbind nulls this
 * class's fields first and then delegates to the superclass.
 */
package edu.evbetra.mall.ui;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import edu.evbetra.mall.MallActivity_ViewBinding;
import edu.evbetra.mall.R;

public class AddressActivity_ViewBinding extends MallActivity_ViewBinding {
  private AddressActivity target;

  @UiThread
  public AddressActivity_ViewBinding(AddressActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddressActivity_ViewBinding(AddressActivity target, View source) {
    super(target, source);
    this.target = target;

    target.mEtName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mEtName'", EditText.class);
    target.mEtPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'mEtPhoneNumber'", EditText.class);
    target.mEtAddress = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'mEtAddress'", TextView.class);
    target.mEtDetailAddress = Utils.findRequiredViewAsType(source, R.id.et_detail_address, "field 'mEtDetailAddress'", EditText.class);
    target.mTvSave = Utils.findRequiredViewAsType(source, R.id.tv_save, "field 'mTvSave'", TextView.class);
  }

  @Override
  public void unbind() {
    AddressActivity target = this.target;
    // A null target means unbind already ran, so a repeat call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtName = null;
    target.mEtPhoneNumber = null;
    target.mEtAddress = null;
    target.mEtDetailAddress = null;
    target.mTvSave = null;

    super.unbind();
  }
}
