/*
 * Lists the numeric result codes that server responses are compared against through getCode(). The
 * codes are grouped by leading digit.
 */
package com.minelor.trump.util;

public enum ErrorCode {
    NO_ERROR( 0),
    INTERNAL_ERROR( 10000),
    INVALID_PARAMETERS( 20000),
    INVALID_ACCESS_TOKEN( 20001),
    INVALID_TIMESTAMP( 20002),
    INVALID_VERIFY_CODE( 20003),
    INVALID_REFRESH_TOKEN( 20004),
    ACCESS_TOKEN_EXPIRED( 20005),
    ALREADY_EXIST( 20006),
    NOT_EXIST( 20007),
    OPERATION_TOO_OFTEN( 20008),
    VIOLATE_LIMIT( 20009),
    NETWORK_ERROR( 30000),
	FILE_IO_ERROR( 30001),
	RANK_FAIL( 30002),
	RANKING_FAIL(30003),
	USER_KICKOUT(30004),;

    private int code;

    private ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Printing or concatenating a constant gives its number, so INVALID_ACCESS_TOKEN shows as
        // "20001" rather than its name.
        return String.valueOf(code);
    }
}
