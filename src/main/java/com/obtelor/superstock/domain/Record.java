/*
 * Read-only record of one stock recommendation: code, buy and sell prices, times in seconds, and a
 * RecordStatus.
 */
package com.obtelor.superstock.domain;

import com.obtelor.superstock.domain.Enum.RecordStatus;

/**
 * 股票推荐记录（RECORDS 返回的 data 列表项）
 */
public class Record {

    /**
     * 股票代码
     */
    private String code;

    /**
     * 购入价格
     */
    private double inPrice;

    /**
     * 卖出价格（已完成时）
     */
    private double outPrice;

    /**
     * 推荐时间（秒）
     */
    private int createTime;

    /**
     * 卖出时间（秒，已完成时）
     */
    private int outTime;

    /**
     * Decides whether outPrice and outTime carry values, since those are filled only for completed
     * records.
     */
    private RecordStatus status;

    public String getCode() {
        return code;
    }

    public double getInPrice() {
        return inPrice;
    }

    public double getOutPrice() {
        return outPrice;
    }

    /**
     * Multiply by 1000L to get the milliseconds that Date and Calendar expect.
     */
    public int getCreateTime() {
        return createTime;
    }

    public int getOutTime() {
        return outTime;
    }

    public RecordStatus getStatus() {
        return status;
    }
}
