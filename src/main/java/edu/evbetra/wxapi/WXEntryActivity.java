package edu.evbetra.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

/**
 * Empty body; all callback handling comes from WXCallbackActivity.
 */
public class WXEntryActivity extends WXCallbackActivity {

}
