/*
 * Finds peers over UDP: sendMulticast joins a group and sends a greeting, then returns the socket
 * so listenMulticast can collect replies on it, while listenBrocast does the same on a plain
 * DatagramSocket. Both listeners hold a Wi-Fi multicast lock while receiving, read each packet as
 * trimmed text, and keep distinct values in arrival order. They stop when the time window has
 * passed or a receive throws, such as on timeout, and return what they have collected.
 */
package cc.eldano.easyar.remotecamera;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import cc.eldano.utils.LogUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.List;

public class UDPUtils {
    public static List<String> listenMulticast(Context context, MulticastSocket mSocket, int timeout) {
        List<String> ips = new ArrayList<>();
        String ip = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiManager.MulticastLock lock = wifiManager.createMulticastLock("multicastlock");
        lock.acquire();
        byte data[] = new byte[1024];
        try {
            long listenStartTime = System.currentTimeMillis();
            long now = listenStartTime;
            mSocket.setSoTimeout(timeout);
            // The window is checked only between packets, and each receive may block for the full
            // timeout; with 3000 ms, a packet at 2900 ms can be followed by a wait of up to 3000
            // ms more.
            while (now - listenStartTime < timeout) {
                LogUtils.e( "UDPUtil 开始接收组播");
                DatagramPacket packet = new DatagramPacket(data, data.length);
                mSocket.receive(packet);
                // Only the received bytes are decoded; the buffer is reused for every packet.
                ip = new String(packet.getData(), 0, packet.getLength()).trim();
                if(!ips.contains(ip)){
                    ips.add(ip);
                }
                LogUtils.e( "UDPUtil 收到组播："+ip);
                SystemClock.sleep(20);
                now = System.currentTimeMillis();
            }
            // Only reached when the window ends normally; a thrown receive skips both calls.
            mSocket.close();
            mSocket.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every path, because the catch above swallows receive errors.
        lock.release();
        return ips;
    }

    public static List<String> listenBrocast(Context context, DatagramSocket mSocket, int timeout) {
        List<String> ips = new ArrayList<>();
        String ip = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiManager.MulticastLock lock = wifiManager.createMulticastLock("multicastlock");
        lock.acquire();
        byte data[] = new byte[1024];
        try {
            long listenStartTime = System.currentTimeMillis();
            long now = listenStartTime;
            mSocket.setSoTimeout(timeout);
            // Same loop as listenMulticast, but the socket is disconnected before it is closed.
            while (now - listenStartTime < timeout) {
                LogUtils.e( "UDPUtil 开始接收广播");
                DatagramPacket packet = new DatagramPacket(data, data.length);
                mSocket.receive(packet);
                ip = new String(packet.getData(), 0, packet.getLength()).trim();
                if(!ips.contains(ip)){
                    ips.add(ip);
                }
                LogUtils.e( "UDPUtil 收到广播："+ip);
                SystemClock.sleep(20);
                now = System.currentTimeMillis();
            }
            mSocket.disconnect();
            mSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        lock.release();
        return ips;
    }

    /**
     * Returns the joined socket for listening, or null after closing it if any step fails.
     */
    public static MulticastSocket sendMulticast(String IP,int port,String hello){
        InetAddress ia = null;
        MulticastSocket ms = null;
        try{
            ia = InetAddress.getByName(IP);
            ms = new MulticastSocket();
            ms.joinGroup(ia);
            // The argument means disable, so false asks to keep loopback on; the system may ignore
            // it.
            ms.setLoopbackMode(false);
            // getBytes uses the platform default charset.
            DatagramPacket dp = new DatagramPacket(hello.getBytes(),hello.getBytes().length,ia,port);
            ms.send(dp);
        }catch (Exception e){
            e.printStackTrace();
            if (ms != null) {
                ms.close();
            }
            return null;
        }
        return ms;
    }
}
