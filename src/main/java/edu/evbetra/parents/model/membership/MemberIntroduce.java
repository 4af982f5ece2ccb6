/*
 * Public fields for one rule-introduction entry: a title, two message lines and an icon.
 */
package edu.evbetra.parents.model.membership;

import android.support.annotation.DrawableRes;

/**
 * Description: 规则介绍数据
 */
public class MemberIntroduce {

    public String member_title;
    public String member_message_1;
    public String member_message_2;
    /**
     * Tells Android lint that this int must be a drawable resource id.
     */
    @DrawableRes
    public int member_icon;
}
