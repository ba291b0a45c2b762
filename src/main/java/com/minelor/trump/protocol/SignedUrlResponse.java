/*
 * Carries a URL together with a policy string and a signature string, alongside code, msg and tag.
 * The constructor stores all three strings as given and performs no check or transformation on
 * them.
 */
package com.minelor.trump.protocol;

public class SignedUrlResponse extends BaseResponse {

    private String url;
    private String policy;
    private String signature;

    public SignedUrlResponse(int code, String msg, int tag, String url, String policy, String signature) {

        super.setCode(code);
        super.setMsg(msg);
        super.setTag(tag);

        this.url = url;
        this.policy = policy;
        this.signature = signature;
    }

    public String getUrl() {
        return url;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {

        // The three strings follow the base fields in the order url, policy, signature. Each goes
        // through String.valueOf, so a null policy prints as policy=null.
        return super.toString()
                + ",url=" + String.valueOf(url)
                + ",policy=" + String.valueOf(policy)
                + ",signature=" + String.valueOf(signature);
    }
}
