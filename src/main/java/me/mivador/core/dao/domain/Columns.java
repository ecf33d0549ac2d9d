/*
 * String constants that name the key-value table and its key and value columns.
 */
package me.mivador.core.dao.domain;

/**
 * 
 * 
 * @Description: 列的枚举值，与表的结果相匹配，用于区分列
 * 
 */
public final class Columns {
    public static final String TABLE_KEY_VALUE="key_value";
    public static final String KEY_VALUE_KEY="key";
    public static final String KEY_VALUE_VALUE="value";

}
