/*
 * Reads a response header as three single bytes in order: command, serial number and success flag.
 * isSuccess is true only when the flag is 1.
 */
package cc.eldano.easyar.remotecamera.bean;

import java.nio.ByteBuffer;

public class RspFrame extends Frame {

    byte serialNo;
    byte success;

    @Override
    public void parseHead(byte[] values) {
        ByteBuffer buf = ByteBuffer.wrap(values);
        cmd = buf.get();
        serialNo = buf.get();
        success = buf.get();
    }

    public boolean isSuccess() {
        return success == 1;
    }

}
