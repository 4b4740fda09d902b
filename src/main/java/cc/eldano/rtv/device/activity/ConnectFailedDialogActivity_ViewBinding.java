/*
 * Attaches ConnectFailedDialogActivity's onViewClicked to the btn_search view found under a source
 * view, and detaches it in unbind. No view field is set, so only the listener needs clearing.
 */
package cc.eldano.rtv.device.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cc.eldano.rtv.R;

public class ConnectFailedDialogActivity_ViewBinding implements Unbinder {
  private ConnectFailedDialogActivity target;

  private View btnSearchView;

  @UiThread
  public ConnectFailedDialogActivity_ViewBinding(ConnectFailedDialogActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectFailedDialogActivity_ViewBinding(final ConnectFailedDialogActivity target,
      View source) {
    this.target = target;

    View view;
    // The message names only the method, because the lookup feeds a click handler and no field.
    view = Utils.findRequiredView(source, R.id.btn_search, "method 'onViewClicked'");
    btnSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Calling unbind twice throws, because target is nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnSearchView.setOnClickListener(null);
    btnSearchView = null;
  }
}
