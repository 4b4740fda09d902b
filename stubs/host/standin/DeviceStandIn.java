/*
 * Stand-in for the camera robot (the device). One UDP responder on 0.0.0.0:8192, shared by all running stand-in
 * devices, answers "RTV,Get IP Address!" with one datagram per device: uid@ip@netmask@gateway@dns1@dns2@mac@version@status@devicetype.
 * Each device listens on <ip>:DeviceInfo.socketport (a second device uses ip 127.0.0.2), answers each heartbeat
 * frame with a heartbeat (unless muted), sends a recognition frame (message type 1, data = target name in UTF-8)
 * for each recognise(target), and records the other frames the app sends (e.g. the mode, message type 5) in received.
 * Frames use the app's own SocketFrame layout (head 0xFF ... end marker "$_@-"), one frame per write.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cc.eldano.easyar.remotecamera.bean.DeviceInfo;
import cc.eldano.easyar.remotecamera.bean.SocketFrame;

public class DeviceStandIn {
    private static final List<DeviceStandIn> RUNNING = new CopyOnWriteArrayList<>();
    private static DatagramSocket udp;

    public final String uid, ip, mac;
    /** Frames the app sent, heartbeats left out. */
    public final List<SocketFrame> received = new CopyOnWriteArrayList<>();
    public volatile int heartbeats;
    private volatile boolean muted;
    private volatile Socket socket;
    private final ServerSocket server;

    public static DeviceStandIn start(String uid, String ip, String mac) throws IOException {
        return new DeviceStandIn(uid, ip, mac);
    }

    private DeviceStandIn(String uid, String ip, String mac) throws IOException {
        this.uid = uid;
        this.ip = ip;
        this.mac = mac;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(ip, DeviceInfo.socketport));
        daemon("standin-device-" + uid, this::accept);
        RUNNING.add(this);
        startUdp();
    }

    /** Sends the recognition frame of a target; false when the app is not connected. */
    public boolean recognise(String target) {
        return send((byte) 1, target.getBytes(StandardCharsets.UTF_8));
    }

    public boolean connected() {
        return socket != null;
    }

    /** Closes the app's connection (the device keeps listening, so the app can connect again). */
    public void drop() {
        Socket s = socket;
        socket = null;
        close(s);
    }

    /** Stops (or resumes) answering heartbeats. */
    public void mute(boolean mute) {
        muted = mute;
    }

    public void stop() {
        RUNNING.remove(this);
        close(server);
        drop();
        synchronized (DeviceStandIn.class) {
            if (RUNNING.isEmpty() && udp != null) {
                udp.close();
                udp = null;
            }
        }
    }

    private String reply() {
        return String.join("@", uid, ip, "255.0.0.0", "127.0.0.1", "127.0.0.1", "127.0.0.1", mac, "1.0", "1", "0");
    }

    private static synchronized void startUdp() throws IOException {
        if (udp != null) return;
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(8192));
        udp = s;
        daemon("standin-udp", () -> {
            byte[] b = new byte[1024];
            while (!s.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(b, b.length);
                    s.receive(p);
                    if (!new String(b, 0, p.getLength(), StandardCharsets.UTF_8).trim().equals("RTV,Get IP Address!")) continue;
                    for (DeviceStandIn d : RUNNING) {
                        byte[] r = d.reply().getBytes(StandardCharsets.UTF_8);
                        s.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
                    }
                } catch (IOException e) {
                    // closed by stop(), or a send failed: go on while open
                }
            }
        });
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                drop();
                socket = s;
                daemon("standin-device-read-" + uid, () -> read(s));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Cuts the app's bytes into frames: 0xFF, 6 bytes, 2-byte length (low byte first), data, end marker; zero padding skipped. */
    private void read(Socket s) {
        byte[] buf = new byte[0];
        try (InputStream in = s.getInputStream()) {
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) {
                buf = Arrays.copyOf(buf, buf.length + n);
                System.arraycopy(chunk, 0, buf, buf.length - n, n);
                int i = 0;
                while (true) {
                    while (i < buf.length && buf[i] != (byte) 0xFF) i++;
                    if (buf.length - i < 9) break;
                    int end = i + 9 + ((buf[i + 7] & 0xFF) | (buf[i + 8] & 0xFF) << 8) + SocketFrame.mEndValues.length;
                    if (end > buf.length) break;
                    SocketFrame f = new SocketFrame();
                    f.setframe(Arrays.copyOfRange(buf, i, end));
                    i = end;
                    if (f.messageType == 0 && f.messageLeght == 0) {
                        heartbeats++;
                        if (!muted) send((byte) 0, null);
                    } else {
                        received.add(f);
                    }
                }
                buf = Arrays.copyOfRange(buf, i, buf.length);
            }
        } catch (IOException e) {
            // dropped
        }
        if (socket == s) drop();
    }

    /** One frame per write, then a short pause between frames, as the device sends them. */
    private synchronized boolean send(byte type, byte[] data) {
        Socket s = socket;
        if (s == null) return false;
        ByteBuffer frame = SocketFrame.getSendFrame((byte) 1, (byte) 0, (byte) 1, (byte) 0, (byte) 0, type, data);
        try {
            OutputStream out = s.getOutputStream();
            out.write(frame.array(), 0, frame.position());
            out.flush();
            Thread.sleep(50);
            return true;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }
}
