/*
 * Lists the server API methods; each constant's name is sent as the method parameter.
 */
package com.obtelor.superstock.net;

public enum StockMethod {
    LOGIN,//登录
    REGISTER,//注册
    USER_DETAIL,//用户详情
    FEEDBACK,//反馈
    RECORDS,//操作记录
    RESET_PASSWORD,//修改密码
    GET_PAY_RULE,//获取充值券规则
    GET_ORDER,//获取订单号
    BY_INVITE,
    EVENTS//官方活动
}
