package com.obtelor.superstock.domain.Enum;

public enum UserSex {
    Male("2","男"),
    Woman("1","女");
    private String beau;
    private String title;
    UserSex(String beau, String title) {
        this.beau = beau;
        this.title = title;
    }

    public String getBeau() {
        return beau;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return this.name();
    }
}
