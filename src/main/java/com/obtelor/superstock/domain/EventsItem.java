/*
 * Read-only view of one event entry: a title and a cover image address, exposed through getters
 * only.
 */
package com.obtelor.superstock.domain;

/**
 * 官方活动（EVENTS 返回的 data 列表项）
 */
public class EventsItem {

    /**
     * 活动标题
     */
    private String fdesc;

    /**
     * 封面图片地址
     */
    private String cover_img;

    public String getFdesc() {
        return fdesc;
    }

    public String getCover_img() {
        return cover_img;
    }
}
