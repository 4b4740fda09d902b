/*
 * Exposes one native byte-array transform from the MocnEncrypt library, which is loaded when the
 * class first initializes.
 */
package cc.eldano.rtv.device.jni;

public class JniHelper {

    static {
        System.loadLibrary("MocnEncrypt");
    }

    public static native byte[] encryptByte(byte[] b);

}
