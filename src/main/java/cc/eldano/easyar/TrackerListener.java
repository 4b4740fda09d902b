package cc.eldano.easyar;

/**
 * 识别结果回调，WebArManager 在主线程调用
 */
public interface TrackerListener {
    /** 识别到目标，targetName 形如 isbn_页码 */
    void onTracked(String targetName);

    /** 收到一帧空的识别结果 */
    void onFailed();
}
