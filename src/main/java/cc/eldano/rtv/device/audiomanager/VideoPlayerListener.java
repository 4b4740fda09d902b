package cc.eldano.rtv.device.audiomanager;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * ijkplayer 的各个回调合在一起，IjkVideoManager 把它设给每个新建的播放器
 */
public interface VideoPlayerListener extends IMediaPlayer.OnPreparedListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnVideoSizeChangedListener {
}
