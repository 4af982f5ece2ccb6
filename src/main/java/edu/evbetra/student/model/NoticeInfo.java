/*
 * Plain public fields with no logic, filled directly by whatever parses the response; retlist
 * stays null until something assigns it.
 */
package edu.evbetra.student.model;

import java.util.List;

/**
 * 首页轮播公告列表。
 */
public class NoticeInfo {

    public int retcode;
    public List<NoticeItem> retlist;

    /**
     * 一页轮播：img 为图片地址，type 为公告类型，detail_page 为点击后打开的网页地址（可为空）。
     */
    public static class NoticeItem {
        public String img;
        public int type;
        public String detail_page;
    }
}
