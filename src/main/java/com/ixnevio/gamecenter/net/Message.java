/*
 * Defines fixed string keys, each naming one result or request of the game center layer. The
 * groups are login and session, authorization, payment and goods lists, battery and memory
 * readings, screen recording, sharing, app and channel info, account binding and password changes,
 * dynamic resource downloads, server lists, and rewarded and interstitial ads. Most keys come in
 * success and failure pairs. The download keys come in two parallel sets, success, progress,
 * failure and total size, one of them marked by a _zip suffix. The value of each key lies only in
 * its exact lowercase text, which any code comparing against it must match.
 */
package com.ixnevio.gamecenter.net;

/**
 * Every field is public static final and set from a string literal, which makes it a compile-time
 * constant: javac copies the text into each class that reads it, so a changed value reaches those
 * classes only when they are recompiled as well. Names that look alike differ only by a suffix.
 * PAY_GOODS_LIST and PAY_GOODS_LIST_PRO share a description, and so do the two TOTAL_SIZE keys, so
 * choose them by name rather than by their doc text. Values such as auth_chage for AUTH_CHANGE and
 * share_fail for SHARE_FAILED must be kept letter for letter.
 */
public class Message {
    /**
     * 登录 成功
     */
    public static final String LOGIN_SUCCESS = "login_success";

    /**
     * 用户session id成功
     */
    public static final String USER_SESSION_ID = "user_session";

    /**
     * 登录失败
     */
    public static final String LOGIN_FAILED = "login_failed";

    /**
     * 用户取消登录
     */
    public static final String LOGIN_CANCEL = "login_cancel";

    /**
     * 请求授权
     */
    public static final String AUTH_STATUS = "auth_status";

    /**
     * 支付成功
     */
    public static final String PAY_SUCCESS = "pay_success";

    /**
     * 获取商品列表
     */
    public static final String PAY_GOODS_LIST = "pay_goods_list";
    /**
     * 获取商品列表
     */
    public static final String PAY_GOODS_LIST_PRO = "pay_goods_list_pro";
    /**
     * 支付失败
     */
    public static final String PAY_FAILED = "pay_failed";
    /**
     * 获取切换角色订单号
     */
    public static final String GET_CHANGE_ORDER = "get_change_order";

    /**
     * 授权成功
     */
    public static final String AUTH_SUCCESS = "auth_success";

    /**
     * 授权改变
     */
    public static final String AUTH_CHANGE = "auth_chage";

    /**
     * 授权失败
     */
    public static final String AUTH_FAILED = "auth_failed";

    /**
     * 取消授权
     */
    public static final String AUTH_CANCEL = "auth_cancel";

    /**
     * 账号退出
     */
    public static final String AUTH_LOGOUT = "auth_logout";

    /**
     * 获取用户信息成功
     */
    public static final String USER_INFO = "user_info";

    /**
     * 获取用户朋友信息成功
     */
    public static final String USER_FRIENDS = "user_friends";

    /**
     * 数据统计接口成功
     */
    public static final String DATA_SUCCESS = "data_success";

    /**
     * 获取耗电量
     */
    public static final String CURR_BATTERY = "current_battery";

    /**
     * 获取内存数值
     */
    public static final String GET_MEMORY = "get_memory";

    /**
     * 录屏成功
     */
    public static final String VEDIO_SUCCESS = "record_vedio_sucess";

    /**
     * 录屏失败
     */
    public static final String VEDIO_FAILED = "record_vedio_failed";

    /**
     * 开始录屏
     */
    public static final String START_PLAYVEDIO = "start_playvedio";

    /**
     * 获取维护信息
     */
    public static final String GET_MAINTAINNOTICE = "get_maintainnotice";

    /**
     * 分享成功
     */
    public static final String SHARE_SUCCESS = "share_success";
    /**
     * 分享失败
     */
    public static final String SHARE_FAILED = "share_fail";
    /**
     * 获取App 分包信息
     */
    public static final String GET_APP_INFO = "get_app_info";

    /**
     * 获取上次登录账号
     */
    public static final String GET_LAST_LOGIN_ACCOUNT = "get_last_login_account";

    /**
     * 获取渠道号
     */
    public static final String GET_PLATFORM_SUCCESS = "get_platform_success";

    /**
     * 获取渠道用户id
     */
    public static final String GET_PLATFORM_USERID_SUCCESS = "get_platform_userid_success";

    /**
     * 版本资源下载成功
     */
    public static final  String GET_DYNAMIC_UPDATE_SUCCESS = "get_dynamic_update_success";

    /**
     * 版本资源下载进度
     */
    public static final String GET_DYNAMIC_UPDATE_PER = "get_dynamic_update_per";

    /**
     * 版本资源下载失败
     */
    public static final String GET_DYNAMIC_UPDATE_FAILED = "get_dynamic_update_failed";

    /**
     * 获取文件或总大小
     */
    public static final String GET_DYNAMIC_UPDATE_TOTAL_SIZE = "get_dynamic_update_total_size";

    /**
     * 版本资源(zip)下载成功
     */
    public static final  String GET_DYNAMIC_UPDATE_SUCCESS_ZIP = "get_dynamic_update_success_zip";

    /**
     * 版本资源(zip)下载进度
     */
    public static final String GET_DYNAMIC_UPDATE_PER_ZIP = "get_dynamic_update_per_zip";

    /**
     * 版本资源(zip)下载失败
     */
    public static final String GET_DYNAMIC_UPDATE_FAILED_ZIP = "get_dynamic_update_failed_zip";

    /**
     * 获取文件或总大小
     */
    public static final String GET_DYNAMIC_UPDATE_TOTAL_SIZE_ZIP = "get_dynamic_update_total_size_zip";


    /**
     * 绑定邮箱成功
     */
    public static final String BIND_MAIL_SUCCESS = "bind_mail_success";

    /**
     * 绑定邮箱失败
     */
    public static final String BIND_MAIL_FAILED = "bind_mail_failed";

    /**
     * 获取绑定类型成功
     */
    public static final String GET_BIND_TYPE = "get_bind_type";

    /**
     * 绑定Facebook成功
     */
    public static final String BIND_FACEBOOK_SUCCESS = "bind_facebook_success";

    /**
     * 绑定Facebook失败
     */
    public static final String BIND_FACEBOOK_FAILED = "bind_facebook_failed";

    /**
     * 修改帐号密码成功
     */
    public static final String CHANGE_PASSWORD_SUCCESS = "change_password_success";
    /**
     * 修改帐号密码失败
     */
    public static final String CHANGE_PASSWORD_FAILED = "change_password_failed";

    /**
     * 注册邮箱用户成功
     */
    public static final String REGISTER_MAIL_SUCCESS = "register_mail_success";

    /**
     * 注册邮箱用户失败
     */
    public static final String REGISTER_MAIL_FAILED = "register_mail_failed";

    /**
     * 分享链接
     */
    public static final String SHARE_LINK_SUCCESS = "share_link_success";

    /**
     * Failure counterpart of SHARE_LINK_SUCCESS. Its value carries the share_link_ prefix, while
     * the plain share pair uses share_success and share_fail, so a link-share result and a plain
     * share result never share the same text. The keys after it keep the same success and failed
     * pattern, first for the server list and then for loading and showing rewarded and
     * interstitial ads.
     */
    public static final String SHARE_LINK_FAILED = "share_link_failed";

    /**
     * 获取游戏区服列表成功
     */
    public static final String GET_SERVER_LIST_SUCCESS = "get_server_list_success";
    /**
     * 获取游戏区服列表失败
     */
    public static final String GET_SERVER_LIST_FAILED = "get_server_list_failed";

    /**
     * 加载rewarded ads成功
     */
    public static final String LOAD_REWARDED_ADS_SUCCESS = "load_rewarded_ads_success";

    /**
     * 加载rewarded ads失败
     */
    public static final String LOAD_REWARDED_ADS_FAILED = "load_rewarded_ads_failed";
    /**
     * 展示rewarded ads成功
     */
    public static final String SHOW_REWARDED_ADS_SUCCESS = "show_rewarded_ads_success";

    /**
     * 展示rewarded ads失败
     */
    public static final String SHOW_REWARDED_ADS_FAILED = "show_rewarded_ads_failed";

    /**
     * 加载interstitial ads成功
     */
    public static final String LOAD_INTERSTITIAL_ADS_SUCCESS = "load_interstitial_ads_success";

    /**
     * 加载interstitial ads失败
     */
    public static final String LOAD_INTERSTITIAL_ADS_FAILED = "load_interstitial_ads_failed";
    /**
     * 展示interstitial ads成功
     */
    public static final String SHOW_INTERSTITIAL_ADS_SUCCESS = "show_interstitial_ads_success";

    /**
     * 展示interstitial ads失败
     */
    public static final String SHOW_INTERSTITIAL_ADS_FAILED = "show_interstitial_ads_failed";
}
