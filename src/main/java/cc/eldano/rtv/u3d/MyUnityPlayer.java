/*
 * Subclasses the Unity player and overrides its protected kill hook with an empty body.
 */
package cc.eldano.rtv.u3d;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class MyUnityPlayer extends UnityPlayer{
   public MyUnityPlayer(Context context) {
      super(context);
      
   }

   @Override
   protected void kill() {
      
   }
}
