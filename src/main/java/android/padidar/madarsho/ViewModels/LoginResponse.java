package android.padidar.madarsho.ViewModels;

/**
 * Token pair the server answers a login or a refresh with. The field names are the JSON names.
 */
public class LoginResponse {
    public String access_token;
    public String refresh_token;
}
