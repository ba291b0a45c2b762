package com.valnetra.shadows;

import com.valnetra.agent.Util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the native side of com.valnetra.agent.Util in liboral123_jni, as a Robolectric shadow
 * listed in robolectric.properties. saltPassword is a one-way salted hash the server computes the
 * same way:
 *     saltPassword(p) = lowercase hex of SHA-256(UTF-8 of SALT + p), SALT = "oral123_jni:"
 * and null for a null password.
 */
@Implements(Util.class)
public class ShadowUtil {
    public static final String SALT = "oral123_jni:";

    @Implementation
    protected static String saltPassword(String password) {
        if (password == null) {
            return null;
        }
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest((SALT + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
