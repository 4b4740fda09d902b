/*
 * Callbacks with empty default bodies; subclasses override the ones they need.
 */
package cc.eldano.rtv.device.audiomanager;

public class MyVideoPlayLinstener {
    /**
     * 正在加载视频
     */
    public void playLoad(){}
    /**
     * 播放开始
     */
    public void playStart(){}

    /**
     * 播放结束
     */
    public void playOver(){}
}
