/*
 * Checks a phone number with libphonenumber, returning false instead of throwing when parsing
 * fails.
 */
package com.mirenix.utils;

public class PhoneNumberValidator
{
    public static Boolean isValidPhoneNumber(String phoneNumber)
    {
        com.google.i18n.phonenumbers.PhoneNumberUtil phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
        Boolean isValid;

        try
        {
            // With a null default region, parse accepts only numbers in international form
            // starting with "+", so a national number without it throws and is reported invalid.
            isValid = phoneUtil.isValidNumber(phoneUtil.parse(phoneNumber, null));
        }
        catch (com.google.i18n.phonenumbers.NumberParseException e)
        {
            System.err.println("NumberParseException was thrown: " + e.toString());
            isValid = false;
        }

        return isValid;
    }
}
