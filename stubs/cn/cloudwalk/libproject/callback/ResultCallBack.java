/*
 * Stand-in for the face liveness SDK (not served): how its screens hand back a liveness result.
 */
package cn.cloudwalk.libproject.callback;

import java.util.HashMap;

public interface ResultCallBack {

    void result(boolean isLivePass, boolean isVerfyPass, String faceSessionId, double face_score, int resultType,
                byte[] bestFaceImgData, HashMap<Integer, byte[]> liveImgDatas, String audiotxt, String recordpath);
}
