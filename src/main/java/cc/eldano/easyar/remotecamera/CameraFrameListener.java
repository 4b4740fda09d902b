package cc.eldano.easyar.remotecamera;

import cc.eldano.easyar.remotecamera.bean.SocketFrame;

/**
 * Receives each data frame of the camera, on the socket's reader thread.
 */
public interface CameraFrameListener {
    void onFrame(SocketFrame frame);
}
