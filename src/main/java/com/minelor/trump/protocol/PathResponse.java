/*
 * Carries one path string with code, msg and tag.
 */
package com.minelor.trump.protocol;

public class PathResponse extends BaseResponse {

    private String path;

    public PathResponse(int code, String msg, int tag, String path) {

        super.setCode(code);
        super.setMsg(msg);
        super.setTag(tag);

        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {

        // String.valueOf makes a null path print as path=null, after the base fields.
        return super.toString()
                + ",path=" + String.valueOf(path);
    }
}
