/*
 * Supplies backend base addresses by asking RemoteConfigHelper for named remote values. The three
 * getters that pass a receiver tie address changes to NetworkManager. When that receiver gets
 * true, the matching cached client and builder are cleared, so the next accessor rebuilds against
 * a freshly read address. Getters that pass null set off no such reset.
 */
package android.padidar.madarsho.Network;

import android.padidar.madarsho.Firebase.RemoteConfigHelper;
import android.padidar.madarsho.Interfaces.IDataReceiver;

public class NetworkingConstants {

    public static String getRooyeshIntro() {
        return RemoteConfigHelper.getRemote("rooyesh_intro_image", 3600L, null);
    }
    private static final String LOCAL_DOTNET_ADDRESS = "http://172.16.1.115:70";

    public static String getBaseAddress() {
        return RemoteConfigHelper.getRemote("base_address", 3600L, new IDataReceiver<Boolean>() {
            @Override
            public void onDataArrived(Boolean mustChange) {
                if (mustChange) {
                    NetworkManager.resetMadarshoClient();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    public static String getContentBaseAddress() {
        return RemoteConfigHelper.getRemote("content_base_address", 3600L, new IDataReceiver<Boolean>() {
            @Override
            public void onDataArrived(Boolean mustChange) {
                if (mustChange) {
                    NetworkManager.resetContentClient();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * The web and search getters return the main base address, so each call also registers the
     * Madarsho reset callback.
     */
    public static String getBaseAddressForWeb() {
        return getBaseAddress();

    }

    public static String getAnalyticsBaseAddress() {
        return RemoteConfigHelper.getRemote("analytics_base_address", 3600L, new IDataReceiver<Boolean>() {
            @Override
            public void onDataArrived(Boolean mustChange) {
                if (mustChange) {
                    NetworkManager.resetAnalyticsClient();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });

    }

    public static String getSearchBaseAddress() {
        return getBaseAddress();
    }

    /**
     * With a null receiver, a changed value clears nothing here, and the cached Tebyan builder
     * keeps its first address.
     */
    public static String getTebyanBaseUrl() {
        return RemoteConfigHelper.getRemote("tebyan_base_address", 3600L, null);
    }

}
