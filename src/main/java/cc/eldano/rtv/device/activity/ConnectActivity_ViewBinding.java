/*
 * Sets ConnectActivity's six view fields and its three click handlers from views found by id under
 * a source view, and undoes this in unbind. The one-argument constructor uses the window's decor
 * view as that source. Each findRequired call fails with an exception when the id is absent or the
 * view has the wrong type.
 */
package cc.eldano.rtv.device.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cc.eldano.rtv.R;

public class ConnectActivity_ViewBinding implements Unbinder {
  private ConnectActivity target;

  private View btnResearchView;

  private View btRefreshView;

  private View btJumpView;

  @UiThread
  public ConnectActivity_ViewBinding(ConnectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectActivity_ViewBinding(final ConnectActivity target, View source) {
    this.target = target;

    View view;
    target.rvDevice = Utils.findRequiredViewAsType(source, R.id.rv_device, "field 'rvDevice'", RecyclerView.class);
    // One lookup serves both the field and the click handler. It is kept in btnResearchView so
    // unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.btn_research, "field 'btnResearch' and method 'onViewClicked'");
    target.btnResearch = Utils.castView(view, R.id.btn_research, "field 'btnResearch'", Button.class);
    btnResearchView = view;
    // DebouncingOnClickListener ignores further clicks until the pending one has been dispatched,
    // so a quick double press does not start two scans.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlSearching = Utils.findRequiredViewAsType(source, R.id.rl_searching, "field 'rlSearching'", RelativeLayout.class);
    target.imProgress = Utils.findRequiredViewAsType(source, R.id.im_progress, "field 'imProgress'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.bt_refresh, "field 'btRefresh' and method 'refreshDevice'");
    target.btRefresh = Utils.castView(view, R.id.bt_refresh, "field 'btRefresh'", Button.class);
    btRefreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refreshDevice();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_jump, "field 'btJump' and method 'jump'");
    target.btJump = Utils.castView(view, R.id.bt_jump, "field 'btJump'", Button.class);
    btJumpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jump();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvDevice = null;
    target.btnResearch = null;
    target.rlSearching = null;
    target.imProgress = null;
    target.btRefresh = null;
    target.btJump = null;

    // Listeners are cleared so the buttons no longer hold the activity through these anonymous
    // classes.
    btnResearchView.setOnClickListener(null);
    btnResearchView = null;
    btRefreshView.setOnClickListener(null);
    btRefreshView = null;
    btJumpView.setOnClickListener(null);
    btJumpView = null;
  }
}
