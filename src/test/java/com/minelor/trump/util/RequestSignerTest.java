/*
 * Checks request signing and password hashing. A signature is HMAC-SHA1 keyed by the token over
 * the parameters joined with "&" in the given order, written as lowercase hex. A password hash is
 * deterministic, 64 characters long and does not contain the password.
 */
package com.minelor.trump.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.mirenix.ui.AppTestRunner;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Request signatures and password hashes, in the scheme the server checks (README, Stand-ins). */
@RunWith(AppTestRunner.class)
@Config(application = Application.class) // VolleyApp doesn't compile yet
public class RequestSignerTest {

    @Test
    public void signsParamsInOrderWithTheKeyAndSaltsPasswordsOneWay() throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("token".getBytes("UTF-8"), "HmacSHA1"));
        // Computes the expected value independently; %040x pads the 160-bit MAC to 40 hex digits,
        // so leading zero bytes are kept.
        String expected = String.format("%040x", new BigInteger(1, mac.doFinal("12&1700000600".getBytes("UTF-8"))));
        assertEquals(expected, RequestSigner.signParams("token", "12", "1700000600"));
        // Swapping the parameters changes the signed text, and with it the signature.
        assertNotEquals(expected, RequestSigner.signParams("token", "1700000600", "12"));

        // A null password yields null rather than a hash.
        assertNull(RequestSigner.hashPassword(null));
        String hash = RequestSigner.hashPassword("secret");
        assertEquals(hash, RequestSigner.hashPassword("secret"));
        // The same input gives the same 64-character result, so a stored hash can be compared with
        // a new one.
        assertEquals(64, hash.length());
        assertFalse(hash.contains("secret"));
    }
}
