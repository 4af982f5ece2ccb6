/*
 * Holds app-wide static state for the parent app: role and question-type codes, intent and
 * preference keys, service URLs, screen metrics, the login flag and the logged-in parent's
 * profile. init must run first with a Context. It stores the Context that the unread-count and
 * parent-info accessors pass to PreferencesUtils, and it fills the screen and temp-path fields.
 * The parent profile is kept in memory and mirrored as Gson JSON in preferences, so it is reloaded
 * lazily after a restart. The subject table lives only in memory, and the device token lives only
 * in preferences, with a fixed sentinel string returned when none is saved.
 */
package edu.evbetra.main;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.gson.Gson;

import edu.evbetra.library.AnswerLabels;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.model.SubjectInfo;

import java.io.File;

public class MainConstants {

    public static boolean isAppInBackground = false;//判断APP是否在后台
    public static final String ACTION_WEIXIN_PAY = "action.WeiXinPay";//微信支付广播
    public static final int ROLE_UNKNOW = -1;
    public static final int ROLE_STUDENT = 0;
    public static final int ROLE_TEACHER = 1;
    public static final int ROLE_PARENTS = 2;

    public static final int REQUEST_MEMBER = 3300;

    public static final int QUESTION_TYPE_CHOICE = 1;

    public static final int DEVICE_TYPE = 0;

    public static final String ROLE_FLAG = "role_flag";
    public static final String FORWARD_DATA = "FORWARD_DATA";
    public static final String GUIDE_LESSON_INFORMATION = "guide_lesson";
    public static final String GRADE_ID = "grade_id";
    public static final String VOL_ID = "vol_id";
    public static final String VERSION_ID = "version_id";
    public static final String UNCHECKED_MESSAGE_COUNT = "unchecked_msg_count";
    public static final String TASK_INFO = "TASK_INFO";
    public static final String QUESTION_CTYPE_CHOICE = "choice";

    /**
     * Kept only in memory, so it is false at every process start until setLogin(true) is called.
     */
    private static boolean ISLOGIN = false;
    public static final int VERSION_API = 2;//版本号；区分API
    public static String AD_URL = "http://school-web-static.example/parent_pub/publicity.html";
    public static String USER_AGREEMENT_URL = "https://cdn-ali-static.school.example/agreement/parent/agreement.html";
    public static boolean isHaveInstance = false;
    /**
     * Option letters indexed from zero, so index 2 gives "C".
     */
    public static String[] sABCD = new String[]{ "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L"};
    /**
     * Index n holds the first n option letters separated by spaces, so index 3 is "A B C" and
     * index 0 is empty; valid indices run 0 to 11.
     */
    public static String[] sABCD_STR = new String[]{"", "A", "A B", "A B C", "A B C D", "A B C D E", "A B C D E F", "A B C D E F G", "A B C D E F G H", "A B C D E F G H I", "A B C D E F G H I J", "A B C D E F G H I J K"};
    /**
     * Index n holds the circled form of n, for n from 0 to 20; some entries carry extra spaces
     * around the symbol.
     */
    public static String[] s123_CIRCLE = new String[]{" ⓪ ", "①", "②", "③", "④", "⑤", "⑥", " ⑦ ", " ⑧ ", " ⑨ ", " ⑩ ", " ⑪ ", " ⑫ ", " ⑬ ", " ⑭ ", " ⑮ ", " ⑯ ", " ⑰ ", " ⑱ ", " ⑲ ", " ⑳ "};

    /**
     * Lazily filled cache of the logged-in parent; getParentInfo refills it from preferences when
     * it is null.
     */
    private static ParentsLoginResponse PARENTSINFO = null;

    public static int screenWidth;
    public static int screenHeight;
    public static float density;

    // 缓存文件夹
    public static String APP_TEMP_FILE_PATH;

    // 试题相关联的链接
    public static final String QUESTION_LIST = "https://www.school.example/retail/question-list";
    public static final String QUESTION_DETAIL = "https://www.school.example/retail/question-detail";
    public static final String BUY_URL = "https://www.school.example/retail/signUp";

    public static final String WRONG_BOOK_DOWNLAOD_URL = "http://cdn-web-static.school.example/wrongbook_release.apk";

    // weixin
    public static final String WEIXIN_REFERER = "http://school.example";
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";


    public static String SESSIONID;

    public static boolean isLogin() {
        return ISLOGIN;
    }

    public static void setLogin(boolean isLogin) {
        ISLOGIN = isLogin;
    }

    public static void setUnCheckMessageCount(int count) {
        // Needs sContext, so init must have run before the count is stored or read.
        PreferencesUtils.putInt(sContext, MainConstants.UNCHECKED_MESSAGE_COUNT, count);
    }

    public static int getUnCheckMessageCount() {
        // Falls back to 0 when no count was ever stored.
        return PreferencesUtils.getInt(sContext, MainConstants.UNCHECKED_MESSAGE_COUNT, 0);
    }

    /**
     * Keeps the cache and the stored JSON in step; null writes an empty string, which clears the
     * persisted profile.
     */
    public static void setParentInfo(ParentsLoginResponse response) {
        PARENTSINFO = response;
        if (response == null) {
            PreferencesUtils.putString(sContext, PreferencesUtils.PARENTS_INFO, "");
        } else {
            Gson gson = new Gson();
            String json = gson.toJson(response);
            PreferencesUtils.putString(sContext, PreferencesUtils.PARENTS_INFO, json);
        }
    }

    public static ParentsLoginResponse getParentInfo() {
        // On a cache miss it parses the stored JSON. After setParentInfo(null), the empty string
        // parses to null, so the method returns null and tries the preferences again on the next
        // call.
        if (PARENTSINFO == null) {
            String json = PreferencesUtils.getString(sContext, PreferencesUtils.PARENTS_INFO);
            Gson gson = new Gson();
            PARENTSINFO = gson.fromJson(json, ParentsLoginResponse.class);
        }
        return PARENTSINFO;
    }

    // 科目表（subjectstable），只保存在内存中
    private static SubjectInfo SUBJECTINFO = null;

    public static void setSubjectInfo(SubjectInfo subjectInfo) {
        SUBJECTINFO = subjectInfo;
    }

    public static SubjectInfo getSubjectInfo() {
        return SUBJECTINFO;
    }

    private static Context sContext;

    /**
     * Must run before any preference-backed accessor here, because those use the Context saved on
     * the next line.
     */
    public static void init(Context context) {
        sContext = context;
        DisplayMetrics localDisplayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = localDisplayMetrics.widthPixels;
        screenHeight = localDisplayMetrics.heightPixels;
        density = localDisplayMetrics.density;

        // The path ends with a slash so callers can append a file name directly; mkdirs also
        // creates any missing parent folders.
        APP_TEMP_FILE_PATH = context.getFilesDir().getAbsolutePath() + "/temp/";
        File f = new File(APP_TEMP_FILE_PATH);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * 配置DeviceToken
     */
    public static void setDeviceToken(Context context, String deviceToken) {
        // 更新sp中的token
        PreferencesUtils.putString(context, AnswerLabels.UpdatePreferenceKeys.DEVICE_TOKEN, deviceToken);
    }

    public static String getDeviceToken(Context context) {
        // Returns the literal "DEVICE_TOKEN_IS_NULL" when no token is stored; LoginActivity
        // compares against this exact string to decide whether to reset push registration.
        return PreferencesUtils.getString(context, AnswerLabels.UpdatePreferenceKeys.DEVICE_TOKEN, "DEVICE_TOKEN_IS_NULL");
    }
}
