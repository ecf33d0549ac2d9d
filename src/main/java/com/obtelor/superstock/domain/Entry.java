/*
 * Holds paging state for list requests and turns it into the p and n request parameters. A new
 * instance starts on page 0 with 10 items per load. Callers advance with oneMorePage and reset
 * with refresh, while busy, end and fresh are flags they set and read around each load.
 */
package com.obtelor.superstock.domain;

import java.util.ArrayList;
import java.util.List;

import me.mivador.core.dao.domain.DomainObject;

import org.apache.http.message.BasicNameValuePair;

/**
 * 数据入口
 */
public class Entry extends DomainObject {

    /**
     * 页
     */
    protected int page;

    /**
     * 一次加载条数
     */
    protected int limit;

    /**
     * 是否忙
     */
    protected boolean busy;

    /**
     * 是否还有更多页
     */
    protected boolean end;

    /**
     * 是否需要更新
     */
    protected boolean fresh;

    public Entry() {
        refresh();
    }

    /**
     * Page and limit go out as strings, so after refresh() and two oneMorePage calls this yields
     * p=2, n=10.
     */
    public List<BasicNameValuePair> toBasicNameValuePairs() {
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        data.add(new BasicNameValuePair("p", String.valueOf(page)));
        data.add(new BasicNameValuePair("n", String.valueOf(limit)));
        return data;
    }

    public void refresh() {
        this.fresh = true;

        this.page = 0;
        this.limit = 10;

        this.busy = false;
        this.end = false;
    }

    /**
     * Same reset as refresh() but keeps the given page size, so refresh(20) followed by one
     * oneMorePage sends p=1, n=20.
     */
    public void refresh(int limit) {
        this.fresh = true;

        this.page = 0;
        this.limit = limit;

        this.busy = false;
        this.end = false;
    }

    public void oneMorePage() {
        this.page++;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isFresh() {
        return fresh;
    }

    public void setFresh(boolean fresh) {
        this.fresh = fresh;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

}
