package com.mirenix.utils;

public class PhoneNumberValidator
{
    public static Boolean isValidPhoneNumber(String phoneNumber)
    {
        com.a.a.a.d phoneUtil = com.a.a.a.d.a();
        Boolean isValid;

        // Any parse failure counts as invalid and is printed to stderr.
        try
        {
            isValid = phoneUtil.b(phoneUtil.a(phoneNumber, null));
        }
        catch (com.a.a.a.b e)
        {
            System.err.println("NumberParseException was thrown: " + e.toString());
            isValid = false;
        }

        return isValid;
    }
}
