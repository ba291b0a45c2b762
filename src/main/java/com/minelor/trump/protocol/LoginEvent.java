/*
 * Empty type with no fields; unlike LogoutEvent, it does not extend BaseResponse.
 */
package com.minelor.trump.protocol;

public class LoginEvent {
}
