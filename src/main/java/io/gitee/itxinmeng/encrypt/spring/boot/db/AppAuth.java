/*
 * Mutable holder for an app's key and the secret that Example and the tests pass to the signature
 * check.
 */
package io.gitee.itxinmeng.encrypt.spring.boot.db;

public class AppAuth {
    private String appKey;
    private String appSecret;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
