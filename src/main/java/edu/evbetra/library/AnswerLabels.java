/*
 * Constant tables shared across the app: option letters, circled blank numbers, notification sound
 * names and local storage keys. optionLabels runs A to Z for indexes 0 to 25, and numberLabels
 * covers blanks 1 to 50, so a larger index throws ArrayIndexOutOfBoundsException. NOTIFY_SOUNDS
 * refers to the same array as notifySounds, so changing an element through one shows through the
 * other.
 */
package edu.evbetra.library;

/**
 * 答题相关的标签，以及本地存储用到的键。
 */
public class AnswerLabels {

    /**
     * 选项标签，下标即选项序号：0 为 A。
     */
    public static final String[] optionLabels = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    };

    /**
     * 填空序号标签，从下标 1 开始使用：numberLabels[1] 为 "①"。
     */
    public static final String[] numberLabels = {
            "", "①", "②", "③", "④", "⑤", "⑥", "⑦", "⑧", "⑨", "⑩",
            "⑪", "⑫", "⑬", "⑭", "⑮", "⑯", "⑰", "⑱", "⑲", "⑳",
            "㉑", "㉒", "㉓", "㉔", "㉕", "㉖", "㉗", "㉘", "㉙", "㉚",
            "㉛", "㉜", "㉝", "㉞", "㉟", "㊱", "㊲", "㊳", "㊴", "㊵",
            "㊶", "㊷", "㊸", "㊹", "㊺", "㊻", "㊼", "㊽", "㊾", "㊿"
    };

    /**
     * 通知声音的名称（notify_setting.notify_sound 的取值）。下标 0 为系统默认声音，其余为
     * res/raw 下同名的声音文件。顺序与 R.array.voice_type 一一对应。
     */
    public static final String[] notifySounds = {"default", "notify_bell", "notify_chime", "notify_ding"};

    /**
     * 与 notifySounds 是同一组声音。
     */
    public static final String[] NOTIFY_SOUNDS = notifySounds;

    /**
     * 本地存储（PreferencesUtils）的键。代表同一设置的常量取相同的字符串，
     * 与 library.config.UpdatePreferenceKeys、PreferencesUtils、PreferenceUtils 一致。
     */
    public static class UpdatePreferenceKeys {
        /**
         * 登录返回的会话 id，请求时作为 Cookie sessionid 发送。
         */
        public static final String SESSION_ID = "session_id";
        /**
         * Same string as SESSION_ID, so both names read and write one stored entry.
         */
        public static final String SESSION_KEY = SESSION_ID;

        /**
         * 登录账号（即家长手机号）。
         */
        public static final String USERNAME = "username";
        /**
         * USER_NAME, PARENT_ACCOUNT, PHONE and phoneKey all equal "username"; saving a new phone
         * number under PHONE therefore replaces the stored login account.
         */
        public static final String USER_NAME = USERNAME;
        public static final String PARENT_ACCOUNT = USERNAME;
        /**
         * 家长手机号就是登录账号，修改手机号后登录账号随之改变。
         */
        public static final String PHONE = USERNAME;
        public static final String phoneKey = USERNAME;

        /**
         * 编码后保存的密码（EncodeUtils.encode）。
         */
        public static final String PASSWORD = "password";

        /**
         * These keys have no aliases; each names its own stored entry.
         */
        public static final String ROLE = "role";
        public static final String DEVICE_TOKEN = "device_token";
        /**
         * 当前选中孩子的 JSON。
         */
        public static final String CURRENT_CHILD = "current_child";
        public static final String SELECTED_JOB_POSITION = "selected_job_position";
        public static final String USER_GESTURE = "user_gesture";
    }
}
