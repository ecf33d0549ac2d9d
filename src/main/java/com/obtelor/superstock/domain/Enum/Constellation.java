/*
 * Lists the twelve zodiac signs, each with a 1-based index in declaration order and a string
 * resource for its display name.
 */
package com.obtelor.superstock.domain.Enum;

import com.obtelor.superstock.R;

public enum Constellation {
    Aries(1, R.string.aries),
    Taurus(2, R.string.taurus),
    Gemini(3, R.string.gemini),
    Cancer(4, R.string.cancer),
    Leo(5, R.string.leo),
    Virgo(6, R.string.virgo),
    Libra(7, R.string.libra),
    Scorpio(8, R.string.scorpio),
    Sagittarius(9, R.string.sagittarius),
    Capricorn(10, R.string.capricorn),
    Aquarius(11, R.string.aquarius),
    Pisces(12, R.string.pisces);

    Constellation(int index, int item) {
        this.index = index;
        this.item = item;
    }

    private int index;

    private int item;

    public int getIndex() {
        return index;
    }

    public int getItem() {
        return item;
    }

    /**
     * Returns the constant name, so Leo gives "Leo" while getIndex gives 5.
     */
    public String getName() {
        return name();
    }
}
