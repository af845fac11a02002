/*
 * Static access point to one shared AppAuthRepository. setRepository must run before
 * findAppAuthByAppKey, which simply delegates to it.
 */
package io.gitee.itxinmeng.encrypt.spring.boot.db;

public class DbUtils {
    private static AppAuthRepository repository;
    public static AppAuth findAppAuthByAppKey(String appKey){
        return repository.findAppAuthByAppKey(appKey);
    }

    public static void setRepository(AppAuthRepository repository) {
        DbUtils.repository = repository;
    }
}
