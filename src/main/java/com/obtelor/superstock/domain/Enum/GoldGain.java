/*
 * Direction of a gold balance change: added or subtracted.
 */
package com.obtelor.superstock.domain.Enum;

public enum GoldGain {
    add,
    minus;

    public String getName() {
        return name();
    }

}
