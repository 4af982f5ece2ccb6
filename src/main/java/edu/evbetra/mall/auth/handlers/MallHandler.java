/*
 * Auth handler that takes realms whose first id is 4 or 5, warns the user to buy first, refreshes
 * the shared mall context and opens the product detail screen for the realm's second id. canHandle
 * is meant to pass before handle is called.
 */
package edu.evbetra.mall.auth.handlers;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import edu.evbetra.auth.Realm;
import edu.evbetra.auth.activity.AuthActivityHelper;
import edu.evbetra.mall.R;
import edu.evbetra.mall.context.MallContext;
import edu.evbetra.mall.ui.ProductDetailActivity;
import edu.evbetra.student.util.ToastHelper;

public class MallHandler extends AuthActivityHelper {

    private static final String KEY_PRODUCT_ID = "KEY_PRODUCT_ID";

    @Override
    public boolean canHandle(Realm realm) {
        // Any other first id is left for other handlers.
        return realm.getFirstId() == 4L || realm.getFirstId() == 5L;
    }

    @Override
    public boolean handle(Realm realm, LifecycleOwner lifeOwner) {
        FragmentActivity activity = getCallingActivity(lifeOwner);

        ToastHelper.show(activity, R.string.mall_buy_first);

        // Refreshing before the screen starts means the detail page reads current mall state
        // rather than whatever was cached.
        MallContext.refresh();

        Intent intent = new Intent(activity, ProductDetailActivity.class);
        // The realm's second id becomes the product id that the detail screen reads under this
        // key.
        intent.putExtra(KEY_PRODUCT_ID, realm.getSecondId());

        // Copies the realm onto the intent as well, so the opened screen still has the full auth
        // context.
        putRealmData(intent, realm);

        activity.startActivity(intent);
        return true;
    }
}
