/*
 * Verify-code purposes, each with a fixed numeric code; toString returns that code as a decimal
 * string, not the constant's name.
 */
package com.minelor.trump.manager;

public enum VerifyCodeType
{
    VCODE_SIGNUP(1),
    VCODE_RESET_PASS(2),
    VCODE_BIND_MOBILE(3);
    
    private int code;
    private VerifyCodeType(int code)
    {
        this.code = code;
    }
    
    public int getCode()
    {
        return code;
    }
    
    @Override
    public String toString()
    {
        return String.valueOf(code);
    }
}
