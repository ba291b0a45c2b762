package com.mirenix.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Log-in and the mobile form check the number (with "+86" put in front of a domestic one). */
public class PhoneNumberValidatorTest {

    @Test
    public void acceptsValidNumbersAndRejectsShortOrUnparsableOnes() {
        assertTrue(PhoneNumberValidator.isValidPhoneNumber("+8613800138000"));
        assertFalse(PhoneNumberValidator.isValidPhoneNumber("+86123"));
        // no country code and no default region: the parse fails, which counts as invalid
        assertFalse(PhoneNumberValidator.isValidPhoneNumber("13800138000"));
    }
}
