/*
 * Wraps the project's server API: each public method builds form parameters and passes them with a
 * StockMethod to apiRequest. apiRequest checks connectivity and sends the request through api,
 * which appends the method name, version, platform and device id. It then turns the JSON reply
 * into a StockResult carrying status, code and message. Methods that expect a payload pass a
 * DataListener that converts the data field into an object or list. Failures of any kind come back
 * as an error result rather than an exception.
 */
package com.obtelor.superstock.net;

import android.os.Build;

import com.obtelor.superstock.Application;
import com.obtelor.superstock.domain.Enum.UserSex;
import com.obtelor.superstock.domain.EventsItem;
import com.obtelor.superstock.domain.GoldExchangeRulesItem;
import com.obtelor.superstock.domain.Order;
import com.obtelor.superstock.domain.Record;
import com.obtelor.superstock.domain.StockUser;
import com.obtelor.superstock.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import me.mivador.core.json.JSONParser;
import me.mivador.core.net.NetAccess;
import me.mivador.core.util.InternetUtil;
import me.mivador.core.util.PhoneUtil;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 *适用于SuperStock项目的Api请求
 */
public class StockNetAccess extends NetAccess {
    /**
     * The base address can be replaced by setting the stock.api system property; otherwise the
     * built-in default is used.
     */
    private static final String API_URL = System.getProperty("stock.api", "http://203.0.113.10:8888/api/v2");

    public static final String ALIPAY_NOTIFY="http://203.0.113.10:8888/api/v2?method=ALIPAY_NOTIFY";

    /**
     * Keys read from every JSON reply.
     */
    private static final String STATUS = "status";
    private static final String CODE = "code";
    private static final String MESSAGE = "message";
    private static final String DATA = "data";

    /**
     * 邀请码
     */
    public static StockResult validateInviteCode(String value){
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        // Takes the user id from the current login, not from a parameter.
        data.add(new BasicNameValuePair("uid", UserUtils.loginUserId()));
        data.add(new BasicNameValuePair("inviteCode", value));
        return apiRequest(StockMethod.BY_INVITE, data);
    }
    /**
     * 获取订单号
     */
    public static StockResult<Order> getOrder(String uid,String ruleId){
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        data.add(new BasicNameValuePair("uid", uid));
        data.add(new BasicNameValuePair("ruleId", ruleId));
        return apiRequest(StockMethod.GET_ORDER, data,new DataListener() {
            @Override
            public void bind(StockResult result, JSONObject jsonObject) {
                // Reads data as an object; a data value that is not an object makes optJSONObject
                // return null, and that null is passed to JSONParser.
                result.setData(JSONParser.toObject(jsonObject.optJSONObject(DATA), Order.class));
            }
        });
    }
    /**
     * 官方活动
     */
    public static StockResult<ArrayList<EventsItem>> getEvents(){
        // Sends no parameters of its own; the request still carries the common ones added in api.
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        return apiRequest(StockMethod.EVENTS, data,new DataListener() {
            @Override
            public void bind(StockResult result, JSONObject jsonObject) {
                result.setData(JSONParser.toArrayList(jsonObject.optJSONArray(DATA), EventsItem.class));
            }
        });
    }
    /**
     * 获取充值规则
     */
    public static StockResult<ArrayList<GoldExchangeRulesItem>> getExchangeRule(){
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        data.add(new BasicNameValuePair("uid", UserUtils.loginUserId()));
        return apiRequest(StockMethod.GET_PAY_RULE, data,new DataListener() {
            @Override
            public void bind(StockResult result, JSONObject jsonObject) {
                result.setData(JSONParser.toArrayList(jsonObject.optJSONArray(DATA), GoldExchangeRulesItem.class));
            }
        });
    }

    /**
     * 修改密码
     *
     * @param mobile   手机号
     * @param password 密码
     * @param code     短信验证码，已登录修改时为null
     */
    public static StockResult resetPassword(String mobile, String password, String code) {
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        data.add(new BasicNameValuePair("mobile", mobile));
        data.add(new BasicNameValuePair("password", password));
        // A null code is left out entirely, which the parameter doc ties to changing the password
        // while logged in.
        if (code != null) {
            data.add(new BasicNameValuePair("code", code));
        }
        return apiRequest(StockMethod.RESET_PASSWORD, data);
    }

    /**
     * 历史记录
     */
    public static StockResult<ArrayList<Record>> getRecordHistory(){
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        // When nobody is logged in, the uid parameter is omitted rather than sent empty.
        if (UserUtils.loginStatus()) {
            data.add(new BasicNameValuePair("uid", UserUtils.loginUserId()));
        }
        // Records are read from a data array; a data value that is not an array makes optJSONArray
        // return null.
        return apiRequest(StockMethod.RECORDS,data,new DataListener() {
            @Override
            public void bind(StockResult result, JSONObject jsonObject) {
                result.setData(JSONParser.toArrayList(jsonObject.optJSONArray(DATA),Record.class));
            }
        });
    }

    /**
     * 意见反馈
     * @param uid 用户id
     * @param content 反馈内容
     */
    public static StockResult feedback(String uid, String content) {
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        data.add(new BasicNameValuePair("uid", uid));
        data.add(new BasicNameValuePair("content", content));
        return apiRequest(StockMethod.FEEDBACK, data);
    }

    /**
     * 获取用户详情
     */
    public static StockResult<StockUser> detail(String id) {
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        data.add(new BasicNameValuePair("uid", id));
        // Uses the same data-to-StockUser conversion as login.
        return apiRequest(StockMethod.USER_DETAIL,data,new DataListener() {
            @Override
            public void bind(StockResult result, JSONObject jsonObject) {
                result.setData(JSONParser.toObject(jsonObject.optJSONObject(DATA),StockUser.class));
            }
        });
    }

    /**
     * 根据手机号码、密码注册
     */
    public static StockResult register(String mobile, String password, double longitude, double latitude,UserSex gender,String name) {
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        data.add(new BasicNameValuePair("mobile", mobile));
        data.add(new BasicNameValuePair("password", password));
        data.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
        data.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
        // Sends the constant name, Male or Woman, not the code from UserSex.getCode.
        data.add(new BasicNameValuePair("gender", gender.name()));
        data.add(new BasicNameValuePair("name", name));
        return apiRequest(StockMethod.REGISTER, data);
    }

    /**
     * 根据手机号码、密码登录
     *
     * @param mobile    手机号码
     * @param longitude 经度
     * @param latitude  纬度
     */
    public static StockResult<StockUser> login(String mobile, String password, double longitude, double latitude) {
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        data.add(new BasicNameValuePair("mobile", mobile));
        data.add(new BasicNameValuePair("password", password));
        data.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
        data.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
        // Device text has the form model(SDK-release)(Vversion); for model X, SDK 19, release 4.4
        // and app version 1.2 it reads X(19-4.4)(V1.2).
        data.add(new BasicNameValuePair("device", Build.MODEL + "(" + Build.VERSION.SDK + "-" + Build.VERSION.RELEASE + ")(V" + PhoneUtil.getVersion(Application.getContext()) + ")"));
        return apiRequest(StockMethod.LOGIN, data, new DataListener() {

            @Override
            public void bind(StockResult result, JSONObject jsonObject) {
                result.setData(JSONParser.toObject(jsonObject.optJSONObject(DATA), StockUser.class));
            }
        });
    }

    /**
     * 通过接口调用
     *
     * @param action 接口动作
     * @param data   接口数据
     * @return 结果
     */
    private static StockResult apiRequest(StockMethod action, List<BasicNameValuePair> data) {
        // Calls without a listener get status, code and message but never data.
        return apiRequest(action, data, null);
    }

    /**
     * 通过接口调用
     *
     * @param action   接口动作
     * @param data     接收数据
     * @param listener 监听器
     * @return 结果
     */
    private static StockResult apiRequest(StockMethod action, List<BasicNameValuePair> data, DataListener listener) {
        // With no connection it returns an error result at once, with a prompt to check the
        // network, and sends nothing.
        if (!InternetUtil.hasInternet()) return StockResult.error("请检查网络!");
        try {
            String result = api(action, data);
            // A null reply, or any parse or network exception below, yields StockResult.error()
            // instead of propagating.
            if (result == null) {
                return StockResult.error();
            }
            JSONObject jsonObject = new JSONObject(result);
            StockResult stockResult = new StockResult();
            // getBoolean, getInt and getString throw if status, code or message is missing, so
            // such a reply ends in the catch as an error result.
            stockResult.setStatus(jsonObject.getBoolean(STATUS));
            stockResult.setCode(jsonObject.getInt(CODE));
            stockResult.setMessage(jsonObject.getString(MESSAGE));
            // The listener runs only when the reply has a data key, so a reply without data leaves
            // the result's data unset even on success.
            if (jsonObject.has(DATA) && jsonObject.get(DATA) != null) {
                if (listener != null) {
                    listener.bind(stockResult, jsonObject);
                }
            }
            return stockResult;
        } catch (Exception ex) {
            ex.printStackTrace();
            return StockResult.error();
        }
    }

    /**
     * Callback that copies the reply's data field into the result in whatever shape the caller
     * needs.
     */
    interface DataListener {
        public void bind(StockResult result, JSONObject jsonObject);
    }

    /**
     * Api接口调用
     */
    private static String api(StockMethod action, List<BasicNameValuePair> data) throws Exception {
        // A null list is replaced; otherwise the common parameters are appended to the caller's
        // own list, not to a copy.
        if (data == null) {
            data = new ArrayList<BasicNameValuePair>();
        }
        // The method constant's name, such as LOGIN, tells the single endpoint which action to
        // run.
        data.add(new BasicNameValuePair("method", action.name()));
        data.add(new BasicNameValuePair("version", "1.0.0"));
        data.add(new BasicNameValuePair("platform", "android"));
        data.add(new BasicNameValuePair("deviceId", PhoneUtil.getDeviceId(Application.getContext())));
        // Hands the parameters, API_URL and the client from getHttpClient to NetAccess.request;
        // apiRequest parses the string it returns.
        return request(getHttpClient(), API_URL, data);
    }
}
