/*
 * Reports user actions to the Appsee analytics library as named events with small parameter maps.
 * Each public method returns at once unless MyBuildManager.hasAppSee() is true, then builds
 * parallel key and value arrays that setEvent zips into a map before calling Appsee.addEvent;
 * setUserId and setScreen call Appsee directly instead.
 */
package android.padidar.madarsho.Utility;

import android.content.Context;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Singletons.SecurityService;
import android.padidar.madarsho.Singletons.ThisUser;
import android.util.Log;

import com.appsee.Appsee;

import java.util.HashMap;
import java.util.Map;

public class MyAppSeeHelper {

    public static void web(String url) {
        if (!MyBuildManager.hasAppSee()) return;
        String[] keys = {"url"};
        Object[] values = {url};
        setEvent("Web", keys, values);
    }

    /**
     * Sends the same "Login" event name as Login(String) below, but with a success key instead of
     * username.
     */
    public static void login(boolean success) {
        if (!MyBuildManager.hasAppSee()) return;
        String[] keys = {"success"};
        Object[] values = {success};
        setEvent("Login", keys, values);
    }

    public static void askedAQuestion(Context context) {
        if (!MyBuildManager.hasAppSee()) return;
        // The SecurityService lookup happens only when reporting is on, since the check above
        // returns first.
        boolean isReg = SecurityService.getInstance().IsRegistered(context);
        String[] keys = {"isRegistered"};
        Object[] values = {isReg};
        setEvent("Asked", keys, values);
    }

    public static void enteredDailyData(String message) {
        if (!MyBuildManager.hasAppSee()) return;
        String[] keys = {"type"};
        Object[] values = {message};
        setEvent("EnteredDailyData", keys, values);
    }

    public static void updateLmp() {
        if (!MyBuildManager.hasAppSee()) return;
        int status;
        // Any exception while reading the current user's status is reported as status -1.
        try {
            status = ThisUser.getInstance().user.status;
        } catch (Exception e) {
            status = -1;
        }
        String[] keys = {"status"};
        Object[] values = {status};
        setEvent("UpdatedLmp", keys, values);
    }

    public static void updatePregnancyStatus(int status) {
        if (!MyBuildManager.hasAppSee()) return;
        String[] keys = {"newStatus"};
        Object[] values = {status};
        setEvent("UpdatedPregnancyStatus", keys, values);
    }

    public static void tappedSplashButton(String name) {
        if (!MyBuildManager.hasAppSee()) return;
        String[] keys = {"name"};
        Object[] values = {name};
        setEvent("TappedSplashButton", keys, values);
    }
    public static void setUserId(Long userId){
        if (!MyBuildManager.hasAppSee()) return;
        // A null id is skipped; otherwise the number goes to Appsee as its decimal string, so 42
        // becomes "42".
        if (userId == null) return;

        Appsee.setUserId( String.valueOf(userId) );
    }
    public static void Register(User user){
        if (!MyBuildManager.hasAppSee()) return;
        String[] keys = {"mail", "phone", "status", "lmp"};
        // lastPeriod is sent under the key lmp; user must not be null, since its fields are read
        // directly.
        Object[] values = {user.mail, user.phone, user.status, user.lastPeriod};
        setEvent("Register", keys, values);
    }
    public static void FailedRegister(User user, String errorMessage){
        if (!MyBuildManager.hasAppSee()) return;
        String[] keys = {"mail", "phone", "status", "lmp", "errorMessage"};
        Object[] values = {user.mail, user.phone, user.status, user.lastPeriod, errorMessage};
        setEvent("FailedRegister", keys, values);
    }
    public static void Login(String username){
        if (!MyBuildManager.hasAppSee()) return;
        String[] keys = {"username"};
        Object[] values = {username};
        setEvent("Login", keys, values);
    }
    public static void FailedLogin(String username, String errorMessage){
        if (!MyBuildManager.hasAppSee()) return;
        String[] keys = {"username", "errorMessage"};
        Object[] values = {username, errorMessage};
        setEvent("FailedLogin", keys, values);
    }
    public static void setScreen(String name){
        if (!MyBuildManager.hasAppSee()) return;
        // Tells Appsee that a screen with this name has started.
        Appsee.startScreen(name);
    }
    public static void setScreenAction(String name){
        if (!MyBuildManager.hasAppSee()) return;
    }
    public static void setSearch(String term, int count){
        if (!MyBuildManager.hasAppSee()) return;
        String[] keys = {"term", "results"};
        Object[] values = {term, count};
        // count is boxed to Integer and sent under results.
        setEvent("Search", keys, values);
    }
    /**
     * keys and values are paired by index, so values must be at least as long as keys, and a
     * repeated key keeps its last value. Every event is also written to the debug log under the
     * tag appseelog.
     */
    private static void setEvent(String eventName, String[] keys, Object[] values){
        Log.d("appseelog", "event name : " + eventName);
        Map<String, Object> parameters = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            parameters.put(keys[i], values[i]);
        }
        Appsee.addEvent(eventName, parameters);
    }
}
