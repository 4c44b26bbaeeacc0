/*
 * Reads three integer durations from the remote value "analytics_duration_constants", which must
 * hold at least three comma-separated integers or construction throws.
 */
package android.padidar.madarsho.ViewModels;

import android.padidar.madarsho.Firebase.RemoteConfigHelper;

import java.util.concurrent.TimeUnit;

public class DelayConstants {
	public int quickPassTime,mediumTime, longStayTime;

	public DelayConstants(){
		String[] s = RemoteConfigHelper.getRemote("analytics_duration_constants", TimeUnit.MINUTES.toSeconds(1440), null).split(",");
		quickPassTime = Integer.parseInt(s[0]);
		mediumTime = Integer.parseInt(s[1]);
		longStayTime = Integer.parseInt(s[2]);
	}

}
