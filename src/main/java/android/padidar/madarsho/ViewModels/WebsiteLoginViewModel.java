package android.padidar.madarsho.ViewModels;

/**
 * Body of the website login; the username is the phone number, or the mail when there is no phone.
 */
public class WebsiteLoginViewModel {
    public String username;
    public String password;

    public WebsiteLoginViewModel(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
