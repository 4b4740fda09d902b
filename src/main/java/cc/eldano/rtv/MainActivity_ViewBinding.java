/*
 * Binds MainActivity's annotated view fields to views in the layout and clears them again. The
 * one-argument constructor uses the window's decor view as the search root, so setContentView must
 * already have run. Each field is filled through findRequiredViewAsType, which receives the field
 * name for its error message. unbind sets every bound field and target to null.
 */
package cc.eldano.rtv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    // target is kept so that unbind can find and clear the same activity's fields.
    this.target = target;

    target.ivLook = Utils.findRequiredViewAsType(source, R.id.main_look_iv, "field 'ivLook'", ImageView.class);
    target.ivYjsb = Utils.findRequiredViewAsType(source, R.id.main_yjsb_iv, "field 'ivYjsb'", ImageView.class);
    target.ivAnimal = Utils.findRequiredViewAsType(source, R.id.main_animal_iv, "field 'ivAnimal'", ImageView.class);
    target.ivShop = Utils.findRequiredViewAsType(source, R.id.main_shopping, "field 'ivShop'", ImageView.class);
    target.ivCode = Utils.findRequiredViewAsType(source, R.id.main_qrcode_iv, "field 'ivCode'", ImageView.class);
    target.ivFrame = Utils.findRequiredViewAsType(source, R.id.main_bottom_frame_iv, "field 'ivFrame'", ImageView.class);
    target.ivExampleBook = Utils.findRequiredViewAsType(source, R.id.mian_example_book_iv, "field 'ivExampleBook'", ImageView.class);
    target.ivWifi = Utils.findRequiredViewAsType(source, R.id.iv_wifi_state, "field 'ivWifi'", ImageView.class);
    target.ivDevice = Utils.findRequiredViewAsType(source, R.id.iv_device_state, "field 'ivDevice'", ImageView.class);
    target.ivListen = Utils.findRequiredViewAsType(source, R.id.main_listen_iv, "field 'ivListen'", ImageView.class);
    target.ibReconnet = Utils.findRequiredViewAsType(source, R.id.ib_reconnet, "field 'ibReconnet'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so even an unbind that stops partway through cannot be
    // repeated.
    this.target = null;

    target.ivLook = null;
    target.ivYjsb = null;
    target.ivAnimal = null;
    target.ivShop = null;
    target.ivCode = null;
    target.ivFrame = null;
    target.ivExampleBook = null;
    target.ivWifi = null;
    target.ivDevice = null;
    target.ivListen = null;
    target.ibReconnet = null;
  }
}
