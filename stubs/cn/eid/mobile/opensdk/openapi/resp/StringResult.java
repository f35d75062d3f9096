/*
 * Stand-in for the eID SDK (not served; it drives the phone's secure element): a packet the SDK
 * hands back.
 */
package cn.eid.mobile.opensdk.openapi.resp;

public class StringResult {

    public String data;
}
