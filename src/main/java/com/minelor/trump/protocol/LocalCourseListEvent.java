/*
 * Holds a result code and message in the BaseResponse fields and declares nothing else.
 */
package com.minelor.trump.protocol;

public class LocalCourseListEvent extends BaseResponse {

    /**
     * Holds a code and message only. Tag stays at zero.
     */
    public LocalCourseListEvent(int code, String msg) {
        super.setCode(code);
        super.setMsg(msg);
    }
}
