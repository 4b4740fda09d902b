/*
 * ButterKnife binding for EducationActivity. The constructor finds four views by id inside the
 * source view, which is the window's decor view by default, and assigns them to the activity's
 * fields. findRequiredViewAsType throws if a view is missing or has the wrong type. unbind clears
 * those fields.
 */
package cc.eldano.rtv.education;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cc.eldano.rtv.R;

public class EducationActivity_ViewBinding implements Unbinder {
  private EducationActivity target;

  @UiThread
  public EducationActivity_ViewBinding(EducationActivity target) {
    // With no source given, the views are looked up in the activity's whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EducationActivity_ViewBinding(EducationActivity target, View source) {
    this.target = target;

    target.ivPronuncia = Utils.findRequiredViewAsType(source, R.id.iv_pronuncia, "field 'ivPronuncia'", ImageView.class);
    target.ivPicture = Utils.findRequiredViewAsType(source, R.id.iv_picture, "field 'ivPicture'", ImageView.class);
    target.ivWord = Utils.findRequiredViewAsType(source, R.id.iv_word, "field 'ivWord'", ImageView.class);
    target.clStudying = Utils.findRequiredViewAsType(source, R.id.cl_studying, "field 'clStudying'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EducationActivity target = this.target;
    // Unbinding works only once; the target is cleared, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPronuncia = null;
    target.ivPicture = null;
    target.ivWord = null;
    target.clStudying = null;
  }
}
