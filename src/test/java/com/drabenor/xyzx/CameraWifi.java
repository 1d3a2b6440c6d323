package com.drabenor.xyzx;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.drabenor.xyzx.utils.NetUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.nio.file.Paths;

import stub.device.DeviceStub;
import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** The device stand-in (both dash cams) and the phone on the camera's Wi-Fi (-Dstart.wifi=camera) or on another. */
public final class CameraWifi {

    public static DeviceStub start() throws Exception {
        return DeviceStub.start(Paths.get("stubs/server/seed/camera"));
    }

    /**
     * The backend on the camera seed and both cameras running, the phone on the camera's Wi-Fi,
     * signed in with an Android camera of main type 6 (Bluetooth and ADAS); storage allowed.
     */
    public static DeviceStub signedIn() throws Exception {
        StubServer.start(Paths.get("src/test/resources/seed/camera.json"));
        DeviceStub camera = start();
        join(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Backend.logIn("13900000010", "secret10");
        return camera;
    }

    /**
     * Wi-Fi is the active network, and its gateway (the code's Wi-Fi check) and the phone's address
     * (MiniSetActivity's a.b.c.(d/100) rule) are the camera's; or another router's, where the
     * camera can't be reached (the stand-in stops).
     */
    public static void join(boolean camera) throws Exception {
        if (!camera) {
            DeviceStub.stop();
        }
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        byte[] gateway = InetAddress.getByName(camera ? NetUtils.XY_IP : "192.168.1.1").getAddress();
        DhcpInfo dhcp = new DhcpInfo();
        // the lowest byte is the first octet
        dhcp.gateway = (gateway[0] & 0xFF) | (gateway[1] & 0xFF) << 8 | (gateway[2] & 0xFF) << 16 | (gateway[3] & 0xFF) << 24;
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setDhcpInfo(dhcp);
        gateway[3] = (byte) ((gateway[3] & 0xFF) * 100);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByAddress(gateway));
        shadowOf(wm).setConnectionInfo(info);
    }
}
