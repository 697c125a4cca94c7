/*
 * Keeps the local user's profile (id, display name and avatar id) in the private preferences file
 * SP_USER_INFO. ensureUserInfo creates and saves a profile on first use. Getters reread the file
 * each time through loadUserInfo, which also adds the current hotspot IP address; that address is
 * not stored. Avatars are indices 0 to 47 kept in Base62 form and turned back into asset paths by
 * buildAvatarUrl.
 */
package com.evrarel.shareplus.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evrarel.shareplus.application.BasicApplication;
import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.wifi.params.WifiSsidUtil;
import com.evrarel.shareplus.utils.AppInfoUtils;
import com.evrarel.shareplus.utils.Base62Codec;
import com.evrarel.shareplus.utils.IdUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class UserInfoHelper {

    /**
     * The getCurrent methods use the application context from BasicApplication, so they need no
     * Context argument.
     */
    public static UserInfo getCurrentUserInfo() {
        return UserInfoHelper.loadUserInfo(BasicApplication.getInstance().getAppContext());
    }

    public static String getCurrentUserId() {
        return UserInfoHelper.getUserId(BasicApplication.getInstance().getAppContext());
    }

    public static String getUserName(Context c) {
        final UserInfo info = UserInfoHelper.loadUserInfo(c);
        return info.name;
    }

    @NonNull
    public static String getCurrentAvatarUrl() {
        return buildAvatarUrl(UserInfoHelper.getUserAvatar(BasicApplication.getInstance().getAppContext()));
    }

    @NonNull
    public static String getUserAvatar(Context c) {
        final UserInfo info = UserInfoHelper.loadUserInfo(c);
        return info.avatar;
    }

    @NonNull
    public static String buildAvatarUrl(String avatarId) {
        final String avatarIndex = "" + Base62Codec.decode62(avatarId);
        return "assets://avatar" + File.separator + avatarIndex + ".png";
    }

    public static String getUserId(Context c) {
        final UserInfo info = UserInfoHelper.loadUserInfo(c);
        return info.userId;
    }

    /**
     * All three keys go out in one apply, so they are written together; ipAddress is not saved.
     */
    public static void saveUserInfo(Context c, UserInfo userInfo) {
        final SharedPreferences preferences = c.getSharedPreferences("SP_USER_INFO", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();

        editor.putString("UserID", userInfo.userId);
        editor.putString("UserName", userInfo.name);
        editor.putString("UserAvatar", userInfo.avatar);
        editor.apply();
    }

    public static void setUserName(Context c, String userName) {
        final SharedPreferences preferences = c.getSharedPreferences("SP_USER_INFO", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();

        editor.putString("UserName", userName);
        editor.apply();
    }

    public static void setUserAvatar(Context c, String avatarId) {
        final SharedPreferences preferences = c.getSharedPreferences("SP_USER_INFO", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();

        editor.putString("UserAvatar", avatarId);
        editor.apply();
    }

    /**
     * Missing keys come back as empty strings, so none of the three stored fields is null when
     * read from here.
     */
    public static UserInfo loadUserInfo(Context c) {
        final SharedPreferences preferences = c.getSharedPreferences("SP_USER_INFO", Context.MODE_PRIVATE);
        final UserInfo userInfo = new UserInfo();

        userInfo.userId = preferences.getString("UserID", "");
        userInfo.name = preferences.getString("UserName", "");
        userInfo.avatar = preferences.getString("UserAvatar", "");
        userInfo.ipAddress = WifiSsidUtil.getHotspotAddress();

        return userInfo;
    }

    /**
     * Being logged in means only that a non-empty user id is stored.
     */
    public static boolean isLoggedIn(Context c) {
        final SharedPreferences preferences = c.getSharedPreferences("SP_USER_INFO", Context.MODE_PRIVATE);
        final String userID = preferences.getString("UserID", "");
        return !TextUtils.isEmpty(userID);
    }

    /**
     * Creates a profile only when no id is stored, so an existing profile is never overwritten.
     */
    public static void ensureUserInfo(Context c) {
        if (isLoggedIn(c)) return;

        UserInfo info = createUserInfo(c);
        saveUserInfo(c, info);
    }

    public static UserInfo createUserInfo(Context c) {
        // The random index falls in 0..47, because getAvatarList holds 48 entries.
        int avatarIndex = new Random().nextInt(getAvatarList().size());
        String avatarId = Base62Codec.encode62(avatarIndex);
        UserInfo userInfo = new UserInfo();
        userInfo.userId = IdUtil.generateId();
        userInfo.name = generateUserName(c);
        // Cut as the profile screen cuts a typed name, so that the hotspot name stays valid.
        while (!WifiSsidUtil.isSsidLengthValid(userInfo.name)) {
            userInfo.name = userInfo.name.substring(0, userInfo.name.length() - 1);
        }
        userInfo.avatar = avatarId;
        return userInfo;
    }

    /**
     * Starts from the device name with spaces removed, or "Share+" with a random number from 0 to
     * 998 when that is empty. If the device has any accounts, an account name is used instead: the
     * first account of type com.google, or else the first account. Everything from the account
     * name's last "@" on is removed, so "a@b@c" gives "a@b".
     */
    public static String generateUserName(Context c) {
        String defName = AppInfoUtils.getDeviceName().replaceAll(" ", "").trim();
        if (TextUtils.isEmpty(defName)) {
            defName = "Share+" + new Random().nextInt(999);
        }

        final AccountManager manager = AccountManager.get(c);
        Account[] accounts = manager.getAccounts();
        if (accounts.length == 0) return defName;

        Account account = null;
        for (Account ac : accounts) {
            if ("com.google".equals(ac.type)) {
                account = ac;
                break;
            }
        }
        if (account == null) account = accounts[0];
        String name;
        if (account.name.contains("@")) {
            int index = account.name.lastIndexOf("@");
            name = account.name.substring(0, index);
        } else {
            name = account.name;
        }
        return name;
    }

    /**
     * Builds the Base62 ids of indices 0 to 47 in order; the list's size sets the range that
     * createUserInfo picks from.
     */
    public static ArrayList getAvatarList() {
        ArrayList arr = new ArrayList();
        for (int i = 0; i < 48; i ++) {
            arr.add(Base62Codec.encode62(i));
        }
        return arr;
    }

}
