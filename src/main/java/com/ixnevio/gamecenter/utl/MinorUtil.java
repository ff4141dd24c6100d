/*
 * Wraps the signed HTTP GET calls of a minor-protection payment flow: real-name registration,
 * status lookup, checking whether a top-up is allowed, and reporting a top-up amount. Each request
 * method appends a timestamp and an MD5 sign, then sends the URL through the shared HttpConnect
 * instance. The sign is built from the same parameters in alphabetical key order, followed by a
 * fixed key. The JSON reply's status, msg and data fields become a MinorUtilCallBack or
 * MinorStatusCallBack call. The numeric flag passed in by callers lets some methods answer
 * locally: 0 to 3 mark restricted states, and 4 or above means verification is complete.
 */
package com.ixnevio.gamecenter.utl;

import android.text.TextUtils;

import com.ixnevio.gamecenter.net.CallBack;
import com.ixnevio.gamecenter.net.HttpConnect;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MinorUtil {
    private MinorUtil() {
    }
    /**
     * Created lazily on the first getInstance call. Every later call returns the same object, so
     * retryTime is shared by all callers.
     */
    private static MinorUtil minorUtil = null;
    public static MinorUtil getInstance() {
        if (minorUtil == null) {
            minorUtil = new MinorUtil();
        }
        return minorUtil;
    }
    /**
     * Index of the next delayTime entry to hand out. It is public, so callers can set it back to 0
     * to restart the sequence.
     */
    public int retryTime = 0;
    private int[] delayTime = {1000, 2000, 3000, 4000};
    /**
     * Returns the current delay and advances the counter. Starting from retryTime 0, successive
     * calls give 1000, 2000, 3000 and 4000. After that, every call gives 0 until retryTime is
     * lowered again.
     */
    public int getDelayTime() {
        if (retryTime <= delayTime.length - 1) {
            return delayTime[retryTime++];
        } else {
            return 0;
        }
    }

    /**
     * 通知服务端充值档位信息
     *
     * @param gid             游戏gid
     * @param crc             用户crc
     * @param money           充值档位
     * @param fangchenmiFlag  用户防沉迷状态
     * @param minorUtilCallBack 回调
     */
    public void sendPayInfo(String httpUrl, String gid, String crc, String money, String fangchenmiFlag, final MinorUtilCallBack minorUtilCallBack) {
        String baseUrl = httpUrl + "/index.php/Sfz/setPayInfo";
        YLog.getInstance().ykLog("sendPayInfo:" + baseUrl + " " + gid + " " +
                crc + " " + money + " " + fangchenmiFlag);
        // One timestamp feeds both the time parameter and the sign input, so both must use this
        // same value.
        long time = System.currentTimeMillis();
        // Integer.valueOf throws NumberFormatException for a non-numeric flag, before any request
        // is sent.
        int flag = Integer.valueOf(fangchenmiFlag);
        //请求参数加签名密钥后进行MD5签名
        if (flag < 4) {
            // Only users below full verification (flag under 4) report the amount. For 4 or above
            // no request is sent and the callback is never invoked. The sign input lists keys
            // alphabetically (crc, gid, money, time), unlike the query order, so both strings must
            // change together.
            String url = baseUrl + "?crc=" + crc + "&money=" + money + "&gid=" + gid + "&time=" + time
                    + "&sign=" + IXNEVIO_MD5.md5("crc=" + crc + "&gid=" + gid + "&money=" + money + "&time=" + time + "YOUR_SIGN_KEY");
            YLog.getInstance().ykLog("sendPayInfo:" + url);
            HttpConnect.getIntence().get(url
                    , new CallBack() {
                        public void callBack(String result) {
                            YLog.getInstance().ykLog("sendPayInfo callBack:" + result);
                            try {
                                // A reply that is not JSON, or that lacks status, msg or data,
                                // throws JSONException. It is reported as a failed connection with
                                // empty data.
                                JSONObject jsonObject = new JSONObject(result);
                                String resultFlag = jsonObject.getString("status");
                                String resultMsg = jsonObject.getString("msg");
                                String resultData = jsonObject.getString("data");
                                // Only status "1" counts as success; msg and data are passed
                                // through in both cases.
                                if (TextUtils.equals(resultFlag, "1")) {
                                    minorUtilCallBack.minorutilCallback(true, resultMsg, resultData);
                                } else {
                                    minorUtilCallBack.minorutilCallback(false, resultMsg, resultData);
                                }
                            } catch (JSONException e) {
                                minorUtilCallBack.minorutilCallback(false, "网络连接失败，请重试", "");
                            }
                        }
                    });
        }
    }

    /**
     * 将身份证信息传给服务端
     *
     * @param gid             游戏的gid
     * @param pid             渠道的id
     * @param openId          渠道的openid
     * @param crc             渠道的crc
     * @param cardId          传输的身份证号
     * @param userName        传输的姓名
     * @param fangchenmi_flag 防沉迷信息,0:未提交过用户信息  1:未满8周岁无法充值  2:未满16周岁单笔不得超过50  3:未满18周岁单笔不得超过100  4及以上:已完成实名认证
     */
    public void realNameRegister(String httpUrl, String gid, String pid, String openId, String crc, String cardId, String userName, String fangchenmi_flag, final MinorUtilCallBack minorUtilCallBack) {
        String baseurl = httpUrl + "/index.php/Sfznew/pushCardId";
        YLog.getInstance().ykLog("sendCardId:" + baseurl + " " + gid + " " + pid + " " + openId + " " + crc + " " + fangchenmi_flag);
        long time = System.currentTimeMillis();
        int fangchenmi_flag_int = Integer.valueOf(fangchenmi_flag);
        // Users already verified (flag 4 or above) get an immediate success with data
        // {"flag":"4"}, and no request is sent.
        if (fangchenmi_flag_int >= 4) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("flag", "4");
                minorUtilCallBack.minorutilCallback(true, "已完成实名认证", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        //请求参数加签名密钥后进行MD5签名
        String url = baseurl
                + "?crc=" + crc
                + "&card_id=" + URLEncoder.encode(cardId)
                + "&name=" + URLEncoder.encode(userName)
                + "&gid=" + gid
                + "&pid=" + pid
                + "&open_id=" + openId
                + "&time=" + time
                + "&sign=" + IXNEVIO_MD5.md5("card_id=" + cardId + "&crc=" + crc + "&gid=" + gid + "&name=" + userName + "&open_id=" + openId + "&pid=" + pid + "&time=" + time + "YOUR_SIGN_KEY");
        YLog.getInstance().ykLog("realNameRegister:" + baseurl);
        HttpConnect.getIntence().get(url
                , new CallBack() {
                    public void callBack(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String resultFlag = jsonObject.getString("status");
                            String resultMsg = jsonObject.getString("msg");
                            String resultData = jsonObject.getString("data");
                            // Both status "1" and status "2" count as success. Any other status
                            // goes to the failure branch with the server's msg.
                            if (TextUtils.equals(resultFlag, "1") || TextUtils.equals(resultFlag, "2")) {
                                minorUtilCallBack.minorutilCallback(true, resultMsg, resultData);
                            } else {
                                minorUtilCallBack.minorutilCallback(false, resultMsg, resultData);
                            }
                        } catch (JSONException e) {
                            minorUtilCallBack.minorutilCallback(false, "网络连接失败，请重试", "");
                        }
                    }
                });//finish httpconnect.get
    }

    /**
     * 充值前按防沉迷标志校验充值限制,并向服务端获取已充值额度
     *
     * @param gid             游戏gid
     * @param crc             用户crc
     * @param fangchenmi_flag 防沉迷标志
     * @param amount          充值金额
     * @param minorUtilCallBack 回调接口
     */
    public void getPayInfo(String httpUrl, String gid, String crc, String fangchenmi_flag, final String amount, final MinorUtil.MinorUtilCallBack minorUtilCallBack) {
        // Checks run in order on the flag string, and each rejection returns without a request.
        // "0" (no real-name info) and "1" (under 8) always reject. "2" rejects a single amount
        // above 50, and "3" rejects one above 100. Example: flag "2" with amount "60" stops at the
        // third check.
        if (fangchenmi_flag.equals("0")) {
            minorUtilCallBack.minorutilCallback(false, "请先完成实名认证后再进行充值操作", "");
            return;
        }
        if (fangchenmi_flag.equals("1")) {
            minorUtilCallBack.minorutilCallback(false, "未满8周岁无法进行充值操作", "");
            return;
        }
        if (fangchenmi_flag.equals("2") && Integer.valueOf(amount) > 50) {
            minorUtilCallBack.minorutilCallback(false, "未满16周岁无法进行单笔大于50元的充值操作", "");
            return;
        }
        if (fangchenmi_flag.equals("3") && Integer.valueOf(amount) > 100) {
            minorUtilCallBack.minorutilCallback(false, "未满18周岁无法进行单笔大于100元的充值操作", "");
            return;
        }
        // A flag of 4 or more passes with empty msg and data and no request. A non-numeric flag
        // throws NumberFormatException here.
        if (Integer.valueOf(fangchenmi_flag) >= 4) {
            minorUtilCallBack.minorutilCallback(true, "", "");
            return;
        }

        // Only flags below 4 that passed the checks above reach this point, such as "2" or "3"
        // within their single-payment limit. So the flag < 4 test below always holds.
        String baseUrl = httpUrl + "/index.php/Sfznew/getPayInfo";
        YLog.getInstance().ykLog("getPayInfo:" + baseUrl + " " + gid + " " + crc + " " + fangchenmi_flag);
        long time = System.currentTimeMillis();
        int flag = Integer.valueOf(fangchenmi_flag);
        //请求参数加签名密钥后进行MD5签名
        if (flag < 4) {
            // The sign covers crc, gid and time in alphabetical key order, matching the
            // server-side parameter set for this endpoint.
            String url = baseUrl
                    + "?crc=" + crc
                    + "&gid=" + gid
                    + "&time=" + time
                    + "&sign=" + IXNEVIO_MD5.md5("crc=" + crc + "&gid=" + gid + "&time=" + time + "YOUR_SIGN_KEY");
            YLog.getInstance().ykLog("getPayInfo:" + url);
            HttpConnect.getIntence().get(url
                    , new CallBack() {
                        public void callBack(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String resultFlag = jsonObject.getString("status");
                                String resultData = jsonObject.getString("data");
                                // On success, data holds the amount already paid. It is checked
                                // against a monthly total of 200 for flag "2" and 400 for flag
                                // "3". Example: flag "2", data "180", amount "30" gives 200 - 180
                                // = 20, which is less than 30, so the payment is refused. Amount
                                // "20" would pass.
                                if (TextUtils.equals(resultFlag, "1")) {
                                    if (fangchenmi_flag.equals("2")) {
                                        if (200 - Integer.valueOf(resultData) < Integer.valueOf(amount)) {//超过当月总额度
                                            minorUtilCallBack.minorutilCallback(false, "您该笔充值已超过当月剩余充值额度,请更换其他档位尝试", "");
                                            return;
                                        }
                                    }
                                    if (fangchenmi_flag.equals("3")) {
                                        if (400 - Integer.valueOf(resultData) < Integer.valueOf(amount)) {//超过当月总额度
                                            minorUtilCallBack.minorutilCallback(false, "您该笔充值已超过当月剩余充值额度,请更换其他档位尝试", "");
                                            return;
                                        }
                                    }
                                    // An allowed payment passes the already-paid amount on as
                                    // data.
                                    minorUtilCallBack.minorutilCallback(true, "", resultData);
                                } else {//服务端返回失败 直接判定为不可充值
                                    // msg is read only on failure, so a success reply does not
                                    // need to contain it.
                                    String resultMsg = jsonObject.getString("msg");
                                    minorUtilCallBack.minorutilCallback(false, resultMsg, "");
                                }
                            } catch (JSONException e) {
                                YLog.getInstance().ykLog("getPayInfo:" + e.toString());
                                minorUtilCallBack.minorutilCallback(false, "网络连接失败,请重试", "");
                            }
                        }
                    });//finish httpconnect.get
        }
    }


    /**
     * Looks up verification status by gid, pid and open_id. isOK is true whenever the reply
     * parses, whatever its status, and the raw status is passed as flag for the caller to
     * interpret. A parse failure gives isOK false with empty flag and data.
     */
    public void getStatus(String httpUrl, String gid, String pid, String openId, String name, final MinorUtil.MinorStatusCallBack minorStatusCallBack) {
        String baseUrl = httpUrl + "/index.php/Sfznew/getStatus";
        YLog.getInstance().ykLog("getStatus:" + baseUrl + " " + gid + " " + pid + " " + openId);
        long time = System.currentTimeMillis();
        //请求参数加签名密钥后进行MD5签名
        String url = baseUrl + "?gid=" + gid + "&pid=" + pid + "&open_id=" + openId + "&time=" + time
                + "&sign=" + IXNEVIO_MD5.md5("gid=" + gid + "&open_id=" + openId + "&pid=" + pid + "&time=" + time + "YOUR_SIGN_KEY");
        YLog.getInstance().ykLog("getStatus:" + url);
        HttpConnect.getIntence().get(url
                , new CallBack() {
                    public void callBack(String result) {
                        YLog.getInstance().ykLog("getStatus callBack:" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String resultFlag = jsonObject.getString("status");
                            String resultMsg = jsonObject.getString("msg");
                            String resultData = jsonObject.getString("data");
                            minorStatusCallBack.minorutilCallback(true, resultFlag, resultMsg, resultData);
                        } catch (JSONException e) {
                            minorStatusCallBack.minorutilCallback(false, "", "网络连接失败，请重试", "");
                        }
                    }
                });
    }


    /**
     * 便于MinorUtil工具类向外接调用回调
     */
    public interface MinorUtilCallBack {
        /**
         * @param isOK    请求结果是否为成功
         * @param msg	  请求结果的描述信息
         * @param data    若请求成功(isOK=true)时,代表server端返回的具体信息.某些接口不同时刻data数据意义不同,故此处以String.class返回,由接口调用者进行解析data数据
         */
        public void minorutilCallback(boolean isOK, String msg, String data);
    }
    /**
     * Used by getStatus. Here isOK only tells whether the reply could be read; the actual outcome
     * is carried in flag.
     */
    public interface MinorStatusCallBack {
        /**
         * @param isOK    请求结果是否为成功
         * @param flag    服务端返回的status值
         * @param msg     请求结果的描述信息
         * @param data    若请求成功(isOK=true)时,代表server端返回的具体信息.某些接口不同时刻data数据意义不同,故此处以String.class返回,由接口调用者进行解析data数据
         */
        public void minorutilCallback(boolean isOK, String flag, String msg, String data);
    }
}
