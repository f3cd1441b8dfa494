/*
 * Persists small app settings and login details in Android SharedPreferences and reads them back
 * with fixed defaults. Most values live in their own private preferences file named after the
 * value's key, so each save/load pair touches only that one file. Most methods reach storage
 * through the static BaseActivity.currentActivity, which must already hold an activity when they
 * run. setLogin, setLoginPwd and setNoLogin use the Context passed in instead, though setNoLogin
 * still goes through currentActivity when it clears auto-login. Every write calls commit, which
 * writes to disk before returning.
 */
package com.oblevel.credit.credit.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblevel.credit.controler.base.BaseActivity;
import com.oblevel.credit.model.entity.User;

public class SharedPreferencesData {

    /**
     * Preferences file that holds only the login name; the password is kept in a separate file
     * named by USER_KEY_PWD.
     */
    private static final String USER_CONFIG_NAME = "useinfo";

    /**
     * Keys used by setLogin/loadLoginName and by setLoginPwd/loadLoginPwd/setNoLogin; USER_KEY_PWD
     * doubles as the name of the password's preferences file.
     */
    public static final String USER_KEY_NAME = "name";
    public static final String USER_KEY_PWD = "pwd";
    public static final String USER_KEY_LOGIN = "login";

    public static final String SET_KEY_PUSH = "push";
    public static final String SET_KEY_NOPIC = "nopic";

    //保存设备ID
    public static void saveDeviceId(String deviceId) {
        // Throws NullPointerException if BaseActivity.currentActivity is still null; the file name
        // "deviceId" differs from the key "device_id", so loadDeviceId must use the same pair.
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("deviceId", Context.MODE_PRIVATE);
        SharedPreferences.Editor PE = settings.edit();
        PE.putString("device_id", deviceId);
        // commit writes synchronously and returns a success flag, which is not checked here or in
        // any other save method.
        PE.commit();
    }

    //读取设备ID
    public static String loadDeviceId() {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("deviceId",
                Context.MODE_PRIVATE);
        // Returns null until saveDeviceId has been called at least once.
        String id = settings.getString("device_id", null);
        return id;
    }

    //保存用户昵称
    public static void saveUserNickName(String nickName) {
        // Same pattern as the device id, but here the file and the key share the name "nickName".
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("nickName", Context.MODE_PRIVATE);
        SharedPreferences.Editor PE = settings.edit();
        PE.putString("nickName", nickName);
        PE.commit();
    }

    //读取用户昵称
    public static String loadUserNickName() {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("nickName",
                Context.MODE_PRIVATE);
        String name = settings.getString("nickName", null);
        return name;
    }

    //保存用户头像URL
    public static void saveHeardBitmapUrl(String HeardBitmapUrl) {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("heardBitmapUrl", Context.MODE_PRIVATE);
        SharedPreferences.Editor PE = settings.edit();
        PE.putString("heardBitmapUrl", HeardBitmapUrl);
        PE.commit();
    }

    //读取用户头像URL
    public static String loadHeardBitmapUrl() {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("heardBitmapUrl",
                Context.MODE_PRIVATE);
        // Returns null if no avatar URL was ever saved.
        String url = settings.getString("heardBitmapUrl", null);
        return url;
    }

    //保存用户第三方登录类型
    public static void saveLoginType(int LoginType) {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("loginType", Context.MODE_PRIVATE);
        SharedPreferences.Editor PE = settings.edit();
        // Stored as a plain int; the meaning of each login type number is left to callers.
        PE.putInt("loginType", LoginType);
        PE.commit();
    }

    //读取用户登录类型
    public static int loadLoginType() {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("loginType",
                Context.MODE_PRIVATE);
        // Returns 0 when no type was ever saved, so a missing value reads the same as a saved 0.
        int type = settings.getInt("loginType", 0);
        return type;
    }

    //保存刷新状态
    public static void saveRefresh(Boolean refresh) {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("Refresh", Context.MODE_PRIVATE);
        SharedPreferences.Editor PE = settings.edit();
        // The Boolean argument is unboxed for putBoolean, so passing null throws
        // NullPointerException; the same holds for every save method that takes a Boolean.
        PE.putBoolean("Refresh", refresh);
        PE.commit();
    }

    //读取刷新状态
    public static boolean loadRefresh() {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("Refresh",
                Context.MODE_PRIVATE);
        // Defaults to false when nothing was saved.
        Boolean refresh = settings.getBoolean("Refresh", false);
        return refresh;
    }

    //保存首次登录状态
    public static void saveIsFirstLogin(Boolean isFirstLogin) {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("IsFirstLogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor PE = settings.edit();
        PE.putBoolean("IsFirstLogin", isFirstLogin);
        PE.commit();
    }

    //读取首次登录状态
    public static boolean loadIsFirstLogin() {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("IsFirstLogin",
                Context.MODE_PRIVATE);
        // Unlike the other flags this one defaults to true, so a fresh install reads as a first
        // login until saveIsFirstLogin(false) is stored.
        Boolean isFirstLogin = settings.getBoolean("IsFirstLogin", true);
        return isFirstLogin;
    }

    //保存自动登录状态
    public static void saveAutoLogin(Boolean autoLogin) {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("AutoLogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor PE = settings.edit();
        PE.putBoolean("AutoLogin", autoLogin);
        PE.commit();
    }

    //加载自动登录状态
    public static boolean loadAutoLogin() {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("AutoLogin",
                Context.MODE_PRIVATE);
        // Defaults to false; setNoLogin also resets it to false through saveAutoLogin.
        Boolean autoLogin = settings.getBoolean("AutoLogin", false);
        return autoLogin;
    }

    //保存总数量
    public static void saveTotalNumber(int totalNumber) {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("TotalNumber", Context.MODE_PRIVATE);
        SharedPreferences.Editor PE = settings.edit();
        PE.putInt("TotalNumber", totalNumber);
        PE.commit();
    }

    //加载总数量
    public static int loadTotalNumber() {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("TotalNumber",
                Context.MODE_PRIVATE);
        // Returns 0 when no total was ever saved.
        int totalNumber = settings.getInt("TotalNumber", 0);
        return totalNumber;
    }

    //保存注册状态
    public static void saveRegister(Boolean register) {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("Register", Context.MODE_PRIVATE);
        SharedPreferences.Editor PE = settings.edit();
        PE.putBoolean("Register", register);
        PE.commit();
    }

    //加载注册状态
    public static boolean loadRegister() {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("Register",
                Context.MODE_PRIVATE);
        Boolean register = settings.getBoolean("Register", false);
        return register;
    }

    //保存分享状态
    public static void saveWXshare(Boolean WXshare) {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("WXshare", Context.MODE_PRIVATE);
        SharedPreferences.Editor PE = settings.edit();
        PE.putBoolean("WXshare", WXshare);
        PE.commit();
    }

    //加载分享状态
    public static boolean loadWXshare() {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("WXshare",
                Context.MODE_PRIVATE);
        Boolean WXshare = settings.getBoolean("WXshare", false);
        return WXshare;
    }

    //保存导航状态
    public static void saveIsGuide(Boolean isGuide) {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("IsGuide", Context.MODE_PRIVATE);
        SharedPreferences.Editor PE = settings.edit();
        PE.putBoolean("IsGuide", isGuide);
        PE.commit();
    }

    //加载导航状态
    public static boolean loadIsGuide() {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("IsGuide",
                Context.MODE_PRIVATE);
        Boolean isGuide = settings.getBoolean("IsGuide", false);
        return isGuide;
    }

    //保存拖拽状态
    public static void saveIsGuideMainS(Boolean isGuideMainS) {
        // IsGuideMainS and IsGuideMainM use separate files and keys, so each flag is saved and
        // read independently of the other and of IsGuide.
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("IsGuideMainS", Context.MODE_PRIVATE);
        SharedPreferences.Editor PE = settings.edit();
        PE.putBoolean("IsGuideMainS", isGuideMainS);
        PE.commit();
    }

    //加载拖拽状态
    public static boolean loadIsGuideMainS() {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("IsGuideMainS",
                Context.MODE_PRIVATE);
        Boolean isGuideMainS = settings.getBoolean("IsGuideMainS", false);
        return isGuideMainS;
    }

    //保存拖拽状态
    public static void saveIsGuideMainM(Boolean isGuideMainM) {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("IsGuideMainM", Context.MODE_PRIVATE);
        SharedPreferences.Editor PE = settings.edit();
        PE.putBoolean("IsGuideMainM", isGuideMainM);
        PE.commit();
    }

    //加载拖拽状态
    public static boolean loadIsGuideMainM() {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("IsGuideMainM",
                Context.MODE_PRIVATE);
        Boolean isGuideMainM = settings.getBoolean("IsGuideMainM", false);
        return isGuideMainM;
    }

    //保存收款状态
    public static void saveIsPayM(Boolean isPayM) {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("IsPayM", Context.MODE_PRIVATE);
        SharedPreferences.Editor PE = settings.edit();
        PE.putBoolean("IsPayM", isPayM);
        PE.commit();
    }

    //加载收款状态
    public static boolean loadIsPayM() {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("IsPayM",
                Context.MODE_PRIVATE);
        Boolean isPayM = settings.getBoolean("IsPayM", false);
        return isPayM;
    }

    //保存首次收款状态
    public static void saveIsFirstPayM(Boolean isFirstPayM) {
        // Kept apart from IsPayM, so setting one flag leaves the other unchanged.
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("IsFirstPayM", Context.MODE_PRIVATE);
        SharedPreferences.Editor PE = settings.edit();
        PE.putBoolean("IsFirstPayM", isFirstPayM);
        PE.commit();
    }

    //加载首次收款状态
    public static boolean loadIsFirstPayM() {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("IsFirstPayM",
                Context.MODE_PRIVATE);
        Boolean isFirstPayM = settings.getBoolean("IsFirstPayM", false);
        return isFirstPayM;
    }

    //保存自己录入状态
    public static void saveIsInput(Boolean isInput) {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("IsInput", Context.MODE_PRIVATE);
        SharedPreferences.Editor PE = settings.edit();
        PE.putBoolean("IsInput", isInput);
        PE.commit();
    }

    //加载自己录入状态
    public static boolean loadIsInput() {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("IsInput",
                Context.MODE_PRIVATE);
        Boolean isInput = settings.getBoolean("IsInput", false);
        return isInput;
    }

    //保存首次自己录入状态
    public static void saveIsFirstInput(Boolean isFirstInput) {
        // Kept apart from IsInput, so saving one never changes the other.
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("IsFirstInput", Context.MODE_PRIVATE);
        SharedPreferences.Editor PE = settings.edit();
        PE.putBoolean("IsFirstInput", isFirstInput);
        PE.commit();
    }

    //加载首次自己录入状态
    public static boolean loadIsFirstInput() {
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences("IsFirstInput",
                Context.MODE_PRIVATE);
        Boolean isFirstInput = settings.getBoolean("IsFirstInput", false);
        return isFirstInput;
    }

    /**
     * 登出：清除保存的密码和自动登录状态
     */
    public static void setNoLogin(Context context) {
        // Opens the password file by its USER_KEY_PWD name through the given context, the same
        // file setLoginPwd writes.
        SharedPreferences settings = context.getSharedPreferences(
                USER_KEY_PWD, Context.MODE_PRIVATE);
        SharedPreferences.Editor PE = settings.edit();
        // Only the password is removed. The name in USER_CONFIG_NAME stays, so after logout
        // loadLoginName still returns it while loadLoginPwd returns null.
        PE.remove(USER_KEY_PWD);
        PE.commit();
        // Goes through BaseActivity.currentActivity rather than context, so a current activity
        // must exist even though a context was passed in.
        saveAutoLogin(false);
    }

    /**
     * 存入登录名
     */
    public static void setLogin(Context context, User user) {
        // A null user writes nothing, leaving the stored name and password as they were.
        if (user != null) {
            SharedPreferences settings = context.getSharedPreferences(
                    USER_CONFIG_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor PE = settings.edit();
            PE.putString(USER_KEY_NAME, user.uname);
            PE.commit();
            // Writes the password right after the name, so one setLogin call stores both, each
            // file with its own commit.
            setLoginPwd(context, user);
        }
    }

    /**
     * 存入登录密码
     */
    public static void setLoginPwd(Context context, User user) {
        if (user != null) {
            SharedPreferences settings = context.getSharedPreferences(
                    USER_KEY_PWD, Context.MODE_PRIVATE);
            SharedPreferences.Editor PE = settings.edit();
            // Overwrites any earlier password stored under the same key.
            PE.putString(USER_KEY_PWD, user.upwd);
            PE.commit();
        }
    }

    /**
     * 读取登录名
     */
    public static String loadLoginName() {
        // Reads the file written by setLogin; returns null if no login name was ever stored.
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences(
                USER_CONFIG_NAME, Context.MODE_PRIVATE);
        String name = settings.getString(USER_KEY_NAME, null);
        return name;
    }

    /**
     * 读取登录密码
     */
    public static String loadLoginPwd() {
        // Returns null before any setLoginPwd call or after setNoLogin has removed the key.
        SharedPreferences settings = BaseActivity.currentActivity.getSharedPreferences(
                USER_KEY_PWD, Context.MODE_PRIVATE);
        String pwd = settings.getString(USER_KEY_PWD, null);
        return pwd;
    }

}
