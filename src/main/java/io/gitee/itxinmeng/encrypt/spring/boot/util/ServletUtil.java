/*
 * Stateless helpers for request data. getBodyString reads the body as UTF-8 text. checkSign checks
 * an MD5 signature built from the appKey, timestamp and version headers plus a secret. It reads
 * each header through getHeader, which joins multiple values.
 */
package io.gitee.itxinmeng.encrypt.spring.boot.util;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SecureUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;

public class ServletUtil {
    private final static Logger LOGGER = LoggerFactory.getLogger(ServletUtil.class);

    /**
     * 获取请求主体
     *
     * @param inputMessage
     * @return 返回字符串类型的请求主体
     */
    public static String getBodyString(HttpInputMessage inputMessage) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try (InputStream inputStream = inputMessage.getBody()) {
            reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

            String line = "";
            // readLine drops line terminators, so lines are joined with no separator; a body of a,
            // newline, b becomes ab.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            LOGGER.warn("getBodyString error！");
            // The IOException is rethrown unchecked so callers need not declare it.
            throw new UncheckedIOException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LOGGER.error(e.getMessage());
                }
            }
        }
        // Every double quote is removed, so a JSON string body "abc" comes back as abc.
        return StrUtil.replace(sb.toString(), "\"", "");
    }

    /**
     * 检查签名
     */
    public static Boolean checkSign(HttpHeaders headers,String appSecret) {
        //获取请求参数
        String appKey = getHeader(headers,"appKey");
        String timestamp = getHeader(headers,"timestamp");
        String version = getHeader(headers,"version");
        String sign = getHeader(headers,"sign");

        // A blank or missing header fails the check before any hashing.
        if(StrUtil.isBlank(appKey) || StrUtil.isBlank(sign) || StrUtil.isBlank(timestamp) || StrUtil.isBlank(version)){
            return false;
        }
        //拼接签名
        String signData = StrUtil.format("{}{}{}{}",appKey,timestamp,version,appSecret);
        //对拼接的数据签名
        String encrypt = SecureUtil.md5(signData);

        // MessageDigest.isEqual compares the whole arrays rather than stopping at the first
        // difference. Hutool's md5 gives lowercase hex, so an uppercase sign fails.
        if (!MessageDigest.isEqual(encrypt.getBytes(StandardCharsets.UTF_8), sign.getBytes(StandardCharsets.UTF_8))) {
            return false;
        }
        return true;
    }

    /**
     * 获取请求头
     */
    public static String getHeader(HttpHeaders headers,String key){
        // HttpHeaders lookups ignore case. A missing header or an empty list yields an empty
        // string, not null, and multiple values are joined by commas, so a and b give a,b.
        List<String> strings = headers.get(key);
        String obj = "";
        if(CollectionUtil.isNotEmpty(strings)){
            obj = CollectionUtil.join(strings,",");
        }
        return obj;
    }


}
