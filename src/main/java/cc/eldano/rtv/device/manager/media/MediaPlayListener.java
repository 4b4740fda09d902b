/*
 * Callback base class with empty defaults, so listeners override only the events they use; state 1
 * means playing, 0 paused.
 */
package cc.eldano.rtv.device.manager.media;

public class MediaPlayListener {
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSE = 0;

    public void onPlaying(long pos, long total){};
    public void onPlayStartPos(){};
    public void onPlayStateChange(int state,String targetName,int index){};
    public void onPageChange(String targetName){};
}
