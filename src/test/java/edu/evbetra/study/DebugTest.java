package edu.evbetra.study;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.parents.activity.ParentsHomeActivityV2;

import org.junit.Test;

public class DebugTest extends AppTestBase {
    static void dump(View v, String indent) {
        System.out.println("DUMP " + indent + v.getClass().getSimpleName() + " shown=" + v.isShown() + " w=" + v.getWidth()
                + (v instanceof TextView ? " text=" + ((TextView) v).getText() : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void debug() {
        ParentsHomeActivityV2 home = Study.home(logIn());
        click(home, R.id.parent_title_content);
        System.out.println("DUMP dialog " + Study.latestDialog());
        dump(Study.latestDialog().getWindow().getDecorView(), "");
    }
}
