// Stand-in for the SDK's network utilities (obfuscated name kept).
package g.main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ho {
    public static boolean isWifi(Context context) {
        NetworkInfo info = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
