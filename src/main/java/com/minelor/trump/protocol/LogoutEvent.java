/*
 * Adds nothing to BaseResponse and carries only code, msg and tag.
 */
package com.minelor.trump.protocol;

public class LogoutEvent extends BaseResponse {
}
