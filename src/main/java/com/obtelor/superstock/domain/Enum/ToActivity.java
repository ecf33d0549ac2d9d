/*
 * Names the activity destinations; getName returns the constant name.
 */
package com.obtelor.superstock.domain.Enum;

public enum ToActivity {
    home_activity,
    events_contents,
    other_activity;

    public String getName() {
        return this.name();
    }
}
