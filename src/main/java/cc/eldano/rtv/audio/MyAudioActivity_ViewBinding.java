/*
 * Binds MyAudioActivity's player view field. Construction looks up R.id.ijk_play in the given view
 * and assigns it to the activity, and unbind clears that field again. Each binding can be unbound
 * only once, because unbind drops its target reference.
 */
package cc.eldano.rtv.audio;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cc.eldano.rtv.R;
import cc.eldano.rtv.device.audiomanager.IjkVideoManager;

public class MyAudioActivity_ViewBinding implements Unbinder {
  private MyAudioActivity target;

  @UiThread
  public MyAudioActivity_ViewBinding(MyAudioActivity target) {
    // Without an explicit view, the whole window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyAudioActivity_ViewBinding(MyAudioActivity target, View source) {
    this.target = target;

    target.ijkVideoManager = Utils.findRequiredViewAsType(source, R.id.ijk_play, "field 'ijkVideoManager'", IjkVideoManager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyAudioActivity target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ijkVideoManager = null;
  }
}
