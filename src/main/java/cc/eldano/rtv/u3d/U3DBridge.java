/*
 * Forwards recognition values and key inputs from Android code to Unity by sending a message to a
 * named game object and method. Each channel keeps its own static object and method pair, and its
 * setter replaces that pair for every later send on that channel.
 */
package cc.eldano.rtv.u3d;

import cc.eldano.utils.LogUtils;

import com.unity3d.player.UnityPlayer;

public class U3DBridge {
   private static String sTrackObjName = "AndroidManager";
   private static String sTrackMethodName = "OnTrack";
   private static String sKeyObjName = "AndroidManager";
   private static String sKeyMethodName = "OnKey";
   
   /**
    * 设置识别值给UNITY的回调
    * @param objName OBJ名称
    * @param methodName METHOD名称
    */
   public static void setTrackCallback(String objName,String methodName) {
      sTrackObjName = objName;
      sTrackMethodName = methodName;
   }
   
   /**
    * UNITY识别值回调
    * @param value 识别值
    */
   public static void onTrack(String value) {
      LogUtils.i("Unity 发送识别值：" + value);
      UnityPlayer.UnitySendMessage(sTrackObjName, sTrackMethodName, value);
   }
   
   /**
    * 设置键盘输入给UNITY的回调
    * @param objName OBJ名称
    * @param methodName METHOD名称
    */
   public static void setKeyCallback(String objName,String methodName) {
      sKeyObjName = objName;
      sKeyMethodName = methodName;
   }
   
   /**
    * UNITY键盘输入回调
    * @param value 键盘输入值
    */
   public static void onKey(int value) {
      LogUtils.i("Unity 发送键值：" + value);
      // Unity messages carry strings, so the int key code is turned into text by concatenation;
      // for example, 13 is sent as "13".
      UnityPlayer.UnitySendMessage(sKeyObjName, sKeyMethodName, value + "");
   }

}
