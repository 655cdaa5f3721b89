/*
 * Carries the app credentials and user identity that ReaderSDK.initSDK checks, plus the key names
 * startReader uses to put each of them into the launch extras.
 */
package com.misaza.reader.sdk;

public class SDKParameterInfo {
    public static final String appIdKey = "READER_APP_ID";
    public static final String appKeyKey = "READER_APP_KEY";
    public static final String userIdKey = "userId";
    public static final String userNameKey = "userName";
    public String appId;
    public String appKey;
    public String userId;
    /**
     * Optional: initSDK does not check it.
     */
    public String userName;

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
