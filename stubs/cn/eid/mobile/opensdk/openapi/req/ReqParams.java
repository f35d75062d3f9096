/*
 * Stand-in for the eID SDK (not served; it drives the phone's secure element): what GetInfo is
 * asked for.
 */
package cn.eid.mobile.opensdk.openapi.req;

public class ReqParams {

    public int chatType;
    public String serviceId;

    public ReqParams setChatType(int chatType) {
        this.chatType = chatType;
        return this;
    }

    public ReqParams setServiceId(String serviceId) {
        this.serviceId = serviceId;
        return this;
    }
}
