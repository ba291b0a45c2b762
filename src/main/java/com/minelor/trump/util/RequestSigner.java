/*
 * Offers static request-signing helpers: random strings, password salting and parameter
 * signatures, the last two delegated to library classes.
 */
package com.minelor.trump.util;

import com.valnetra.agent.Signature;
import com.valnetra.agent.Util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 请求签名服务
 */
public class RequestSigner {
    /**
     * 随机数由随机字母和数字组成
     */
    public static String randomString() {
        // Each of the 20 characters is drawn uniformly from 62 letters and digits, giving about 20
        // * log2(62) ≈ 119 bits of randomness.
        Random r = new SecureRandom();
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 20; ++i) {
            char c = chars.charAt(r.nextInt(chars.length()));
            sb.append(c);
        }
        return sb.toString();
    }

    public static String hashPassword(String password) {
        return Util.saltPassword(password);
    }

    // 请保证签名用到的参数保持原来的顺序。
    public static String signParams(String key, String... params) {
        // Parameters are added in argument order, so the result depends on that order as well as
        // on the values.
        Signature signature = new Signature(key);
        for (String param : params) {
            signature.add(param);
        }

        return signature.finish();
    }
}
