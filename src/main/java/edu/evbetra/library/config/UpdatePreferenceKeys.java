/*
 * Storage key names that point at AnswerLabels.UpdatePreferenceKeys, so both classes resolve to
 * identical strings.
 */
package edu.evbetra.library.config;

import edu.evbetra.library.AnswerLabels;

/**
 * 本地存储的键，与 AnswerLabels.UpdatePreferenceKeys 中同一设置的键取相同的字符串。
 */
public class UpdatePreferenceKeys {
    /**
     * 请求时作为 Cookie sessionid 发送的会话 id。
     */
    public static final String SESSION_COOKIE = AnswerLabels.UpdatePreferenceKeys.SESSION_ID;
    /**
     * SESSION_COOKIE and KEY_SESSION_ID are the same "session_id" key under two names.
     */
    public static final String KEY_SESSION_ID = AnswerLabels.UpdatePreferenceKeys.SESSION_ID;
    public static final String KEY_USERNAME = AnswerLabels.UpdatePreferenceKeys.USERNAME;
    public static final String KEY_PASSWORD = AnswerLabels.UpdatePreferenceKeys.PASSWORD;
}
