/*
 * Hosts the player screen. onCreate inflates the layout, binds the player view, wraps it in a
 * VideoPlayer and hands that player and a listener to the BookManager singleton. onResume turns
 * recognition on again through BookManager. The listener callbacks are empty, so playback events
 * reach no code in this class.
 */
package cc.eldano.rtv.audio;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import cc.eldano.rtv.R;
import cc.eldano.rtv.common.activity.BaseActivity;
import cc.eldano.rtv.device.BookManager;
import cc.eldano.rtv.device.audiomanager.IjkVideoManager;
import cc.eldano.rtv.device.audiomanager.MyVideoPlayLinstener;
import cc.eldano.rtv.device.audiomanager.VideoPlayer;
import cc.eldano.utils.LogUtils;

public class MyAudioActivity extends BaseActivity{

    @BindView(R.id.ijk_play)
    IjkVideoManager ijkVideoManager;
    VideoPlayer videoPlayer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        LogUtils.e("MyAudioActivity:onCreate1");
        // Binding must follow setContentView, because the binding looks up R.id.ijk_play in the
        // inflated layout and throws if it is absent.
        ButterKnife.bind(this);
        videoPlayer = new VideoPlayer(ijkVideoManager);
        BookManager.getInstance().setVideoPlayer(videoPlayer);
        BookManager.getInstance().setVideoPlayerListener(myVideoPlayLinstener);
        // The new player holds no book yet: the next recognised page loads its book into it again.
        BookManager.getInstance().resetBookIsbn();
        LogUtils.e("MyAudioActivity:onCreate2");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The base class onResume, called through super, has already forwarded onResume to
        // BookManager before recognition is switched on.
        BookManager.getInstance().setIsRecognt(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * As a field initialiser this runs before onCreate, so the listener already exists when
     * onCreate passes it to BookManager.
     */
    MyVideoPlayLinstener myVideoPlayLinstener = new MyVideoPlayLinstener() {
        @Override
        public void playStart() {

        }

        @Override
        public void playOver() {

        }

        @Override
        public void playLoad() {

        }
    };
}
