package edu.evbetra.tasks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.activity.*;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

public class ProbeTest extends AppTestBase {

    static void dump(String tag, View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-";
            sb.append(id).append('=').append(((TextView) v).getText().toString().replace('\n', ' ')).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(tag, ((ViewGroup) v).getChildAt(i), sb);
        }
    }

    static void show(String tag, Activity a) {
        for (int i = 0; i < 15; i++) Screens.idle();
        StringBuilder sb = new StringBuilder();
        dump(tag, a.getWindow().getDecorView(), sb);
        System.out.println("SCREEN " + tag + " finishing=" + a.isFinishing() + " :: " + sb);
        Intent next = shadowOf(a).peekNextStartedActivity();
        if (next != null) System.out.println("   NEXT " + next);
    }

    Activity open(Class<? extends Activity> type, Intent intent) {
        intent.setClassName("edu.evbetra", type.getName());
        try {
            Activity a = Screens.start(intent);
            show(type.getSimpleName(), a);
            return a;
        } catch (Throwable e) {
            System.out.println("CRASH " + type.getSimpleName() + " " + e);
            e.printStackTrace(System.out);
            return null;
        }
    }

    @Test
    public void probe() {
        Screens.start(logIn());
        for (int i = 0; i < 10; i++) Screens.idle();
        ParentsLoginResponse.Children child = MainConstants.getParentInfo().getChildren().get(0);
        Intent i;
        // TaskDetail as SubjectHomework opens it
        i = new Intent(); i.putExtra("task_id", 8001L); i.putExtra("studentuid", 20001L); i.putExtra("subject_id", 2L);
        i.putExtra("isfinished", 1); i.putExtra("task_name", "x"); i.putExtra("from", "app"); i.putExtra("tasktrackid", 70001L);
        Activity td = open(TaskDetailActivity.class, i);
        if (td != null) { td.findViewById(edu.evbetra.R.id.tv_right).performClick(); show("TaskDetail-right", td); }
        i = new Intent(); i.putExtra("task_id", 8002L); i.putExtra("studentuid", 20001L); i.putExtra("subject_id", 2L); i.putExtra("isfinished", 1);
        td = open(TaskDetailActivity.class, i);
        if (td != null) { td.findViewById(edu.evbetra.R.id.tv_right).performClick(); show("TaskDetail-paper-right", td); }
        // OnePaper
        i = new Intent(); i.putExtra("child", child); i.putExtra("taskId", 8002L); i.putExtra("taskName", "paper"); i.putExtra("resultFrom", "paper"); i.putExtra("subject_id", 2L);
        open(OnePaperTaskCollectionActivity.class, i);
        // lesson task
        i = new Intent(); i.putExtra("child", child); i.putExtra("taskId", 8007L); i.putExtra("taskName", "lesson"); i.putExtra("resultFrom", "app"); i.putExtra("subject_id", 2L);
        Activity oc = open(OneTaskCollectionActivity.class, i);
        // one question
        i = new Intent(); i.putExtra("child", child); i.putExtra("task_id", 8001L); i.putExtra("qtype", "choice"); i.putExtra("qid", 9001L); i.putExtra("q_count", 3);
        open(OneStuOneQuestionActivity.class, i);
        i = new Intent(); i.putExtra("child", child); i.putExtra("task_id", 8001L); i.putExtra("qtype", "202"); i.putExtra("qid", 9005L); i.putExtra("q_count", 3); i.putExtra("position", 2);
        Activity q = open(OneStuOneQuestionActivity.class, i);
        // diagnosis
        i = new Intent(); i.putExtra("child", child); i.putExtra("taskId", 8001L); i.putExtra("resultFrom", "app"); i.putExtra("subject_id", 2L);
        open(DiagnoseAnalysisActivity.class, i);
        // previews
        i = new Intent(); i.putExtra("task_id", 8004L); i.putExtra("studentuid", 20001L); i.putExtra("subject_id", 3L); i.putExtra("tasktype", 1); i.putExtra("task_name", "preview"); i.putExtra("tasktrackid", 70010L);
        open(HomePreViewActivity.class, i);
        i = new Intent(); i.putExtra("task_id", 8008L); i.putExtra("studentuid", 20001L); i.putExtra("subject_id", 2L); i.putExtra("tasktype", 6); i.putExtra("task_name", "preview6");
        open(HomePreViewActivity.class, i);
        edu.evbetra.parents.model.parents.ParentsHomeWorkInfo.LatestTaskItem c = new edu.evbetra.parents.model.parents.ParentsHomeWorkInfo.LatestTaskItem();
        c.task_id = 8006;
        i = new Intent(); i.putExtra("content", c);
        open(DeaconPreViewActivity.class, i);
        i = new Intent(); i.putExtra("task_id", 8105L); i.putExtra("studentuid", 20002L); i.putExtra("task_name", "follow");
        open(FollowRecordingPreviewActivity.class, i);
        i = new Intent(); i.putExtra("task_id", 8005L); i.putExtra("studentuid", 20001L); i.putExtra("isfinished", 3); i.putExtra("tasktrackid", 70013L);
        open(FollowRecordingResultActivity.class, i);
        i = new Intent(); i.putExtra("task_id", 8006L); i.putExtra("studentuid", 20001L); i.putExtra("isfinished", 1); i.putExtra("tasktrackid", 70016L);
        open(DeaconResultActivity.class, i);
    }
}
