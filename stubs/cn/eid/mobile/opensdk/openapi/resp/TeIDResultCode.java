/*
 * Stand-in for the eID SDK (not served; it drives the phone's secure element): its return codes.
 */
package cn.eid.mobile.opensdk.openapi.resp;

public enum TeIDResultCode {

    RC_00(0),
    RC_01(1);

    private final long index;

    TeIDResultCode(long index) {
        this.index = index;
    }

    public long getIndex() {
        return index;
    }
}
