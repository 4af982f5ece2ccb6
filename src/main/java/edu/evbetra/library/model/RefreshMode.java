package edu.evbetra.library.model;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 列表的加载状态：0 空闲，1 下拉刷新中，2 加载更多中。
 */
@IntDef({0, 1, 2})
@Retention(RetentionPolicy.SOURCE)
public @interface RefreshMode {
}
