/*
 * Base for a page shown inside an activity's container view. show() builds the UI once through
 * initUI and then calls refresh on every showing. Subclasses supply key handling, a tag that
 * decides equality, and receiver cleanup. A title is either a string resource id or a plain name,
 * depending on which constructor is used.
 */
package com.obtelor.superstock.homePager;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.obtelor.superstock.activity.Base;

public abstract class BasePager {

    protected Base activity;

    protected View container;

    /**
     * 是否已经初始化
     */
    private boolean init = false;


    protected ProgressBar progressBar;

    /**
     * Stays 0 unless the int-title constructor is used; titleName stays null unless the String
     * constructor is used.
     */
    private int titleRid;

    private String titleName;

    protected BasePager(Base activity, View container) {
        this.activity = activity;
        this.container = container;
    }

    protected BasePager(Base activity, View container, int title) {
        this.activity = activity;
        this.container = container;
        this.titleRid = title;
    }

    protected BasePager(Base activity, View container, String title) {
        this.activity = activity;
        this.container = container;
        this.titleName = title;
    }

    public void show() {
        if (!init) {
            initUI();
            this.init = true;
        }
        refresh();
    }

    /**
     * Passing false makes the next show() run initUI again.
     */
    public void setInit(boolean init) {
        this.init = init;
    }

    public abstract boolean dispatchKeyEvent(KeyEvent event);

    public Base getActivity() {
        return activity;
    }

    public View getContainer() {
        return container;
    }

    public int getTitleRid() {
        return titleRid;
    }

    public String getTitleName() {
        return titleName;
    }

    /**
     * Does nothing until a subclass assigns progressBar.
     */
    protected void hideProgressDialog() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    protected void showProgressDialog() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean flag;
        if (this == o) {
            flag = true;
        } else if (!(o instanceof BasePager)) {
            flag = false;
        } else {
            BasePager basePager = (BasePager) o;
            // Pagers are equal when their tags are equal: tags 3 and 3 match, two null tags match,
            // and a null tag never matches a non-null one.
            if (getTag() != null) {
                flag = getTag().equals(basePager.getTag());
            } else {
                if (basePager.getTag() == null) {
                    flag = true;
                } else {
                    flag = false;
                }
            }
        }
        return flag;
    }


    public abstract Integer getTag();

    /**
     * 初始化UI
     */
    public abstract void initUI();

    public abstract void refresh();

    public abstract void unregisterReceiver();
}
