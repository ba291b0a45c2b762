/*
 * Carries a URL and a path with code, msg and tag. Only path has a getter, so url is visible only
 * through toString.
 */
package com.minelor.trump.protocol;

public class UrlPathResponse extends BaseResponse {

    private String url;
    private String path;

    public UrlPathResponse(int code, String msg, int tag, String url, String path) {

        super.setCode(code);
        super.setMsg(msg);
        super.setTag(tag);

        this.url = url;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {

        // For url u and a null path this appends ,url=u,path=null after the base fields.
        return super.toString()
                + ",url=" + String.valueOf(url)
                + ",path=" + String.valueOf(path);
    }
}
