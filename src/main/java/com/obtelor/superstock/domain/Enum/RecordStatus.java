/*
 * Status of a record: still holding a position, or finished.
 */
package com.obtelor.superstock.domain.Enum;

public enum RecordStatus {
    holding,//持仓中
    finish;//已完成
}
