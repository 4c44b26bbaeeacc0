package android.padidar.madarsho.Dtos;

/**
 * This phone as the server knows it. The MAC address identifies it when it is removed, and the
 * FCM token lets the server push to it.
 */
public class Device {
    public String name;
    public String model;
    public int apiLevel;
    public String display;
    public String macAddress;
    public String fcmToken;
}
