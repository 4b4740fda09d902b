/*
 * Shows the current book's cover and title. onResume copies the values BookManager already holds,
 * registers a listener for later loads, turns recognition on and sets the media listener. onPause
 * undoes all four and closes the media manager. Back returns through backToDownload.
 */
package cc.eldano.rtv.read;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import cc.eldano.rtv.R;
import cc.eldano.rtv.common.activity.BaseActivity;
import cc.eldano.rtv.common.view.FZTextView;
import cc.eldano.rtv.device.BookManager;
import cc.eldano.rtv.device.manager.media.MediaPlayListener;

/**
 * 点读界面：显示当前图书的封面和书名，识别到的页由BookManager播放
 */
public class ReadActivity extends BaseActivity {

    private ImageView ivCover;
    private FZTextView tvName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持亮屏
        ivCover = findViewById(R.id.read_cover_iv);
        tvName = findViewById(R.id.read_name_tv);
    }

    /**
     * Without an outer listener MediaManager neither forwards segment ends nor plays the page-end
     * tip, so one is set while this screen is resumed.
     */
    MediaPlayListener mediaPlayListener = new MediaPlayListener();

    /**
     * Ignores the isbn, isFirstLoad and targetName it is given, and shows whatever name or cover
     * arrives.
     */
    BookManager.LoadBookListener listener = new BookManager.LoadBookListener() {
        @Override
        public void onNameLoad(String isbn, String name) {
            setName(name);
        }

        @Override
        public void onFaceLoad(String isbn, boolean isFirstLoad, Bitmap bitmap, String targetName) {
            setCover(bitmap);
        }
    };

    private void setCover(Bitmap bitmap) {
        // A null bitmap leaves the cover that is already shown.
        if (bitmap != null) {
            ivCover.setImageBitmap(bitmap);
        }
    }

    private void setName(String name) {
        if (name != null) {
            // Wraps the name in 《 》 title marks; a null name leaves the old text.
            tvName.setText("《" + name + "》");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up the cover and name that BookManager already holds, before the listener is
        // registered.
        setCover(BookManager.getInstance().getFaceBitmap());
        setName(BookManager.getInstance().getBookName());
        // Registered under TAG (this class's name), the key BookManager sends read books' name and
        // cover to.
        BookManager.getInstance().registLoadBookListener(TAG, listener);
        // Recognition is on only between onResume and onPause.
        BookManager.getInstance().setIsRecognt(true);
        BookManager.getInstance().setMediaPlayListener(mediaPlayListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BookManager.getInstance().unRegistLoadBookListener(TAG);
        BookManager.getInstance().setIsRecognt(false);
        BookManager.getInstance().colseMediaManager();
        BookManager.getInstance().setMediaPlayListener(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed, so the default back handling does not run.
            backToDownload();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
