/*
 * Pairs each in-app web page with its title string resource and a page location inside the app's
 * bundled assets.
 */
package com.obtelor.superstock.domain.Enum;

import com.obtelor.superstock.R;

public enum ToWebCat {
    about_us(R.string.about_us, "file:///android_asset/about_us.html"),
    disclaimer(R.string.disclaimer, "file:///android_asset/web_disclaimer.html"),
    user_agreement(R.string.user_agreement, "file:///android_asset/user_agreement.html"),
    user_training(R.string.user_training, "file:///android_asset/user_training.html");

    private int title;
    private String webUrl;

    ToWebCat(int title, String webUrl) {
        this.title = title;
        this.webUrl = webUrl;
    }

    /**
     * Returns a string resource id, not text; resolve it through a Context before display.
     */
    public int getTitle() {
        return title;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getName() {
        return this.name();
    }
}
