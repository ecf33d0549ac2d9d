/*
 * Contract for a selectable item that reports a count.
 */
package com.obtelor.superstock.domain;

public interface Coin {

    int getCount();

    void setSelect(boolean select);

    boolean isSelect();

}
