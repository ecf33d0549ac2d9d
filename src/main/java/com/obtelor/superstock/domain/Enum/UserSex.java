/*
 * Gender with a code string and a display title: Male maps to code "2" and Woman to "1", while
 * getName returns the constant name.
 */
package com.obtelor.superstock.domain.Enum;

public enum UserSex {
    Male("2","男"),
    Woman("1","女");
    private String code;
    private String title;
    UserSex(String code, String title) {
        this.code = code;
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return this.name();
    }
}
