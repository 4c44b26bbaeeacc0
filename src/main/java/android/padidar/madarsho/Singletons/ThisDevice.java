/*
 * Describes the running handset for server-side device registration. A single Device record is
 * filled once from Build fields and a MAC address; addDevice then sends the whole record, and
 * removeDevice refers to it by its MAC. Both calls are fire-and-forget and ignore the response.
 */
package android.padidar.madarsho.Singletons;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.padidar.madarsho.Dtos.Device;
import android.padidar.madarsho.Dtos.TtcWeekOverview;
import android.padidar.madarsho.Network.NetworkManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ThisDevice {

    private static ThisDevice INSTANCE;
    /**
     * Filled only in the constructor, so the values taken at the first getInstance call stay for
     * the life of the process.
     */
    public final Device device = new Device();

    /**
     * The Context is used only to reach the Wi-Fi manager; with a null context the address is read
     * straight from the network interfaces.
     */
    private ThisDevice(Context context) {
        device.name = Build.DEVICE;
        device.model = Build.MODEL;
        device.apiLevel = Build.VERSION.SDK_INT;
        device.display = Build.DISPLAY;

        if(context != null) {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            device.macAddress = info.getMacAddress();

            // newer Android versions report a fixed placeholder address instead of the real one
            if (device.macAddress == null || device.macAddress.equals("02:00:00:00:00:00"))
                device.macAddress = getMacAddr();
        }

        else
            device.macAddress = getMacAddr();
    }

    /**
     * The context matters only on the first call, which builds the Device; later calls return the
     * cached instance whatever context is passed.
     */
    public static ThisDevice getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ThisDevice(context);
        }
        return INSTANCE;
    }

    /**
     * Finds the interface named wlan0 and formats its hardware bytes as colon-separated hex
     * without zero padding; for example, bytes 0x02, 0x0A, ... give "2:a:...". Returns an empty
     * string when wlan0 has no hardware address, and a fixed fallback string when no wlan0 exists
     * or enumeration throws.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(
                    NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(Integer.toHexString(b & 0xFF)).append(":");
                }

                // Drops the colon appended after the last byte.
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ignored) {
        }
        return "03:00:00:00:00:00";
    }

    /**
     * Posts the whole Device record; both the response and any failure are ignored, so the caller
     * gets no outcome.
     */
    public void addDevice(Context context) {
        NetworkManager.with(context)
                .madarshoClient()
                .AddDevice(ThisDevice.getInstance(context).device)
                .enqueue(new Callback<TtcWeekOverview>() {
                    @Override
                    public void onResponse(Call<TtcWeekOverview> call, Response<TtcWeekOverview> response) {
                        //no needed
                    }

                    @Override
                    public void onFailure(Call<TtcWeekOverview> call, Throwable t) {
                    }
                });
    }

    /**
     * Sends only the MAC address from the cached record, the same value that addDevice included.
     */
    public void removeDevice(Context context) {

        NetworkManager.with(context)
                .madarshoClient()
                .RemoveDevice(ThisDevice.getInstance(context).device.macAddress)
                .enqueue(new Callback<TtcWeekOverview>() {
                    @Override
                    public void onResponse(Call<TtcWeekOverview> call, Response<TtcWeekOverview> response) {
                        //no needed
                    }

                    @Override
                    public void onFailure(Call<TtcWeekOverview> call, Throwable t) {
                    }
                });
    }
}
