package edu.evbetra.parents.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import edu.evbetra.R;

/**
 * @ description 获得积分提示
 */
public class IntegralToast {

    private static TextView messageView;

    /**
     * Inflates a fresh view on each call; the static messageView is cleared once shown. The toast sits a
     * third of the display height below the top, e.g. 600 px on a 1800 px display.
     */
    public static void show(Context context,CharSequence message,int duration)
    {
        LayoutInflater inflate = LayoutInflater.from(context);
        View v = inflate.inflate(R.layout.toast_show_integral, null);
        messageView = (TextView)v.findViewById(R.id.tv_msg);
        messageView.setText(message);
        Toast toast = new Toast(context);
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        toast.setGravity(Gravity.TOP, 0, wm.getDefaultDisplay().getHeight() / 3);
        toast.setDuration(duration);
        toast.setView(v);
        toast.show();
        messageView = null;
    }
}
