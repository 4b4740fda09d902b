/*
 * Binds the views of DownloadActivity's layout to its fields and routes three view clicks to its
 * download, resetPlay and test methods, then undoes all of it on unbind. The constructor looks up
 * every view under one root, casts each view to its field's type and stores it on the activity.
 * The three clicked views are also kept in this object's own fields, because unbind nulls the
 * activity's fields before it removes the listeners. Construction must come after the activity's
 * layout is set. unbind may run only once, since a second call finds target null and throws.
 */
package cc.eldano.rtv.common.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cc.eldano.rtv.R;
import cc.eldano.rtv.common.view.FZTextView;
import cc.eldano.rtv.device.audiomanager.IjkVideoManager;
import cc.eldano.rtv.look.view.MocnProgressBar;

public class DownloadActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is what marks the bindings as cleared.
   */
  private DownloadActivity target;

  /**
   * The three views that get click listeners, kept here so unbind can still reach them after the
   * activity's own fields are nulled.
   */
  private View ivDownloadView;
  private View ivIjkResetPlayView;
  private View testView;

  @UiThread
  public DownloadActivity_ViewBinding(DownloadActivity target) {
    // Uses the window's decor view as the search root, so ids anywhere in the window are found;
    // the content view must already be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DownloadActivity_ViewBinding(final DownloadActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: the quoted text names the field or method in the error raised if
    // the id is absent or the view has a different type.
    target.downBookNameTv = Utils.findRequiredViewAsType(source, R.id.down_book_name_tv, "field 'downBookNameTv'", FZTextView.class);
    target.downBookCoverIv = Utils.findRequiredViewAsType(source, R.id.down_book_cover_iv, "field 'downBookCoverIv'", ImageView.class);
    target.downBookProgress = Utils.findRequiredViewAsType(source, R.id.down_book_progress, "field 'downBookProgress'", MocnProgressBar.class);
    target.downBookCoverBgIv = Utils.findRequiredViewAsType(source, R.id.down_book_cover_bg_iv, "field 'downBookCoverBgIv'", ImageView.class);
    // When a view gets both a field and a listener, it is found once, cast into the field, and the
    // same reference is kept for unbind.
    view = Utils.findRequiredView(source, R.id.iv_download, "field 'ivDownload' and method 'download'");
    target.ivDownload = Utils.castView(view, R.id.iv_download, "field 'ivDownload'", ImageView.class);
    ivDownloadView = view;
    // The debouncing listener drops rapid repeat taps, so a double tap does not call download
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.download();
      }
    });
    target.tvPrompt = Utils.findRequiredViewAsType(source, R.id.tv_prompt, "field 'tvPrompt'", TextView.class);
    target.clDownload = Utils.findRequiredViewAsType(source, R.id.cl_download, "field 'clDownload'", ConstraintLayout.class);
    target.ivWifi = Utils.findRequiredViewAsType(source, R.id.iv_wifi_state, "field 'ivWifi'", ImageView.class);
    target.ivDevice = Utils.findRequiredViewAsType(source, R.id.iv_device_state, "field 'ivDevice'", ImageView.class);
    target.ivTextPrompt = Utils.findRequiredViewAsType(source, R.id.iv_text_prompt, "field 'ivTextPrompt'", ImageView.class);
    target.ivCamera = Utils.findRequiredViewAsType(source, R.id.iv_camera, "field 'ivCamera'", ImageView.class);
    target.ivExampleBook = Utils.findRequiredViewAsType(source, R.id.iv_example_book, "field 'ivExampleBook'", ImageView.class);
    target.ivScanLight = Utils.findRequiredViewAsType(source, R.id.iv_scan_light, "field 'ivScanLight'", ImageView.class);
    target.ivFrame = Utils.findRequiredViewAsType(source, R.id.iv_frame, "field 'ivFrame'", ImageView.class);
    target.clPrompt = Utils.findRequiredViewAsType(source, R.id.cl_prompt, "field 'clPrompt'", ConstraintLayout.class);
    target.tvTest = Utils.findRequiredViewAsType(source, R.id.tv_test, "field 'tvTest'", TextView.class);
    target.ijkVideoManager = Utils.findRequiredViewAsType(source, R.id.ijk_play, "field 'ijkVideoManager'", IjkVideoManager.class);
    target.clVudio = Utils.findRequiredViewAsType(source, R.id.cl_vudio, "field 'clVudio'", ConstraintLayout.class);
    target.ivIjkPlayBg = Utils.findRequiredViewAsType(source, R.id.ijk_play_bg, "field 'ivIjkPlayBg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ijk_reset_play, "field 'ivIjkResetPlay' and method 'resetPlay'");
    target.ivIjkResetPlay = Utils.castView(view, R.id.ijk_reset_play, "field 'ivIjkResetPlay'", ImageView.class);
    ivIjkResetPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetPlay();
      }
    });
    // The same tv_test view as the field above; testView keeps it so unbind() can remove its listener.
    view = Utils.findRequiredView(source, R.id.tv_test, "method 'test'");
    testView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.test();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadActivity target = this.target;
    // A second unbind ends here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.downBookNameTv = null;
    target.downBookCoverIv = null;
    target.downBookProgress = null;
    target.downBookCoverBgIv = null;
    target.ivDownload = null;
    target.tvPrompt = null;
    target.clDownload = null;
    target.ivWifi = null;
    target.ivDevice = null;
    target.ivTextPrompt = null;
    target.ivCamera = null;
    target.ivExampleBook = null;
    target.ivScanLight = null;
    target.ivFrame = null;
    target.clPrompt = null;
    target.tvTest = null;
    target.ijkVideoManager = null;
    target.clVudio = null;
    target.ivIjkPlayBg = null;
    target.ivIjkResetPlay = null;

    // Removing the listeners drops the anonymous classes that capture the activity, so the views
    // no longer refer to it.
    ivDownloadView.setOnClickListener(null);
    ivDownloadView = null;
    ivIjkResetPlayView.setOnClickListener(null);
    ivIjkResetPlayView = null;
    testView.setOnClickListener(null);
    testView = null;
  }
}
