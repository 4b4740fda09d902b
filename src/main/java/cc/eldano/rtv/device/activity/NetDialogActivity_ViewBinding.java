/*
 * Sets NetDialogActivity's tvNetTips from the view with id tv_net_tips under a source view, by
 * default the window's decor view, and clears it in unbind. The lookup fails with an exception if
 * that view is missing or is not a TextView.
 */
package cc.eldano.rtv.device.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cc.eldano.rtv.R;

public class NetDialogActivity_ViewBinding implements Unbinder {
  private NetDialogActivity target;

  @UiThread
  public NetDialogActivity_ViewBinding(NetDialogActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NetDialogActivity_ViewBinding(NetDialogActivity target, View source) {
    this.target = target;

    target.tvNetTips = Utils.findRequiredViewAsType(source, R.id.tv_net_tips, "field 'tvNetTips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NetDialogActivity target = this.target;
    // A second unbind throws, because target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind the activity's tvNetTips is null, so code such as the network receiver must not
    // use it after this point.
    target.tvNetTips = null;
  }
}
