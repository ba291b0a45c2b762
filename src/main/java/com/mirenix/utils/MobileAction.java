/*
 * Names the four phone-number flows: sign-up, binding, changing the number and password recovery.
 */
package com.mirenix.utils;

public enum MobileAction
{
    SignupByMobile,
    BindMobile,
    UpdateMobile,
    FindPasswordByMobile;
}
