package com.valnetra.shadows;

import com.valnetra.agent.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native side of com.valnetra.agent.Signature in liboral123_jni, as a Robolectric
 * shadow listed in robolectric.properties. The signature is a keyed digest the server checks the
 * same way:
 *     finish() = lowercase hex of HMAC-SHA1(key = UTF-8 of the key given to new Signature(key),
 *                                           message = UTF-8 of the added strings joined with '&')
 * in the order add was called (a null string counts as ""); e.g. add("a"), add("b") signs "a&b".
 */
@Implements(Signature.class)
public class ShadowSignature {
    private String key;
    private StringBuilder message;

    @Implementation
    protected long create(String key) {
        this.key = key;
        return 1;
    }

    @Implementation
    protected void add(String data) {
        if (message == null) {
            message = new StringBuilder();
        } else {
            message.append('&');
        }
        message.append(data == null ? "" : data);
    }

    @Implementation
    protected String finish() {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] digest = mac.doFinal((message == null ? "" : message.toString()).getBytes(StandardCharsets.UTF_8));
            return ShadowUtil.hex(digest);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
