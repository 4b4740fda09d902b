package cc.eldano.rtv.device.manager.media;

/**
 * Player abstraction; MediaManager picks IjkMediaManager or MediaPlayerManager by player type.
 */
public interface  IMediaManager {

    void setDataSource(String dataSource);

    void setMediaPlayerListener(MediaPlayListener outMediaListener);

    void seekTo(long p);

    void play();

    void pause();

    void release();

    boolean isPlaying();
}
