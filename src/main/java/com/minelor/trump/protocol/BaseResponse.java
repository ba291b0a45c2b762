/*
 * Base status holder with an int code, a message and an int tag, which the response types here
 * extend; subclass constructors fill these through the setters.
 */
package com.minelor.trump.protocol;

public class BaseResponse {

    private int code;
    private String msg;

    private int tag;

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getTag() {
        return tag;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        // For code 200, tag 3 and msg ok this gives code=200,tag=3,msg=ok, and a null msg prints
        // as null.
        return "code=" + String.valueOf(code)
                + ",tag=" + String.valueOf(tag)
                + ",msg=" + msg;
    }
}
