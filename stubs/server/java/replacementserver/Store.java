// Stand-in for the app's own server (which cannot be had): the accounts, devices, feedback and analytics it keeps.
package replacementserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import replacementserver.ReplacementServer.Reply;

/**
 * Everything the server learns while it runs, kept in memory. Users are kept as the app's User JSON
 * (without the password); SMS and mails are written to stdout. The public getters are for tests.
 */
public class Store {
    private static final String WRONG_CODE = "کد وارد شده صحیح نیست";
    private static final String NO_USER = "User not exists.";

    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Long> accessTokens = new HashMap<>();
    private final Map<String, Long> refreshTokens = new HashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> feedbacks = new HashMap<>();
    private final Map<String, Long> analyticsUsers = new HashMap<>();
    private final List<JsonObject> actions = new ArrayList<>();
    private JsonObject lastUserChange;
    private String lastCode;
    private String lastNewPassword;
    private long nextUserId = 1;
    private int nextFeedbackId = 1;
    private long nextAnalyticsId = 1;

    private static class Account {
        final JsonObject user;
        String password;
        String code;
        String forgotCode;

        Account(JsonObject user, String password) {
            this.user = user;
            this.password = password;
        }
    }

    // region accounts

    synchronized Reply register(JsonObject user) {
        String phone = text(user, "phone");
        String mail = text(user, "mail");
        String password = text(user, "pass");
        if ((phone == null && mail == null) || password == null)
            return Reply.error(400, "The username or the password was not sended.");
        if (phone != null && !phone.matches("09\\d{9}"))
            return Reply.error(400, "The phone number does not match the mobile pattern.");
        Reply taken = checkTaken(phone, mail, null);
        if (taken != null)
            return taken;
        // The app's clock and ours may differ by a day around midnight.
        String tomorrow = Catalog.jalali(LocalDate.now().plusDays(1));
        String lastPeriod = text(user, "lastPeriod");
        if (lastPeriod != null && lastPeriod.compareTo(tomorrow) > 0)
            return Reply.error(400, "تاریخ آخرین قاعدگی باید قبل از امروز باشد");
        JsonObject stored = user.deepCopy();
        stored.remove("pass");
        stored.addProperty("id", nextUserId++);
        stored.addProperty("isVerified", phone == null ? 1 : 0);
        Account account = new Account(stored, password);
        accounts.put(stored.get("id").getAsLong(), account);
        if (phone != null)
            sendVerificationCode(account);
        return Reply.none();
    }

    synchronized Reply exists(String mailOrPhone) {
        return find(mailOrPhone) != null ? Reply.none() : Reply.error(404, NO_USER);
    }

    synchronized Reply websiteLogin(JsonObject body) {
        Account account = find(text(body, "username"));
        if (account == null || !account.password.equals(text(body, "password")))
            return Reply.error(403, "Sorry, unrecognized username or password.");
        return Reply.none().header("Set-Cookie", "SESS" + account.user.get("id").getAsLong() + "=" + newToken() + "; path=/; HttpOnly");
    }

    /** The OAuth2 token endpoint: the password grant and the refresh grant. */
    synchronized Reply token(Map<String, String> form) {
        String grant = form.get("grant_type");
        Account account;
        if ("password".equals(grant)) {
            account = find(form.get("username"));
            if (account == null || !account.password.equals(form.get("password")))
                return oauthError("invalid_grant", "The user name or password is incorrect.");
        } else if ("refresh_token".equals(grant)) {
            Long id = refreshTokens.remove(form.get("refresh_token"));
            if (id == null)
                return oauthError("invalid_grant", "The refresh token is invalid.");
            account = accounts.get(id);
        } else {
            return oauthError("unsupported_grant_type", "The grant type is not supported.");
        }
        long id = account.user.get("id").getAsLong();
        JsonObject body = new JsonObject();
        String access = newToken();
        String refresh = newToken();
        accessTokens.put(access, id);
        refreshTokens.put(refresh, id);
        body.addProperty("access_token", access);
        body.addProperty("token_type", "bearer");
        // OAuth 2.0 defines this as the access token's lifetime in seconds, but this stub never
        // expires or drops an entry of accessTokens, so byToken keeps accepting a token for as
        // long as the store runs; a refresh grant also leaves the earlier access token valid and
        // only consumes the refresh token it was given.
        body.addProperty("expires_in", 1209599);
        body.addProperty("refresh_token", refresh);
        return Reply.json(body);
    }

    synchronized Reply info(String bearer) {
        Account account = byToken(bearer);
        return account == null ? unauthorized() : Reply.json(account.user);
    }

    synchronized Reply verify(String bearer, String code) {
        Account account = byToken(bearer);
        if (account == null)
            return unauthorized();
        if (account.code == null || !account.code.equals(code))
            return Reply.errors(400, WRONG_CODE);
        account.code = null;
        account.user.addProperty("isVerified", 1);
        return Reply.none();
    }

    synchronized Reply resend(String bearer) {
        Account account = byToken(bearer);
        if (account == null)
            return unauthorized();
        if (text(account.user, "phone") == null)
            return Reply.error(400, "شماره موبایلی ثبت نشده است.");
        if (account.user.get("isVerified").getAsInt() == 1)
            return Reply.error(400, "شماره موبایل شما قبلا تایید شده است.");
        sendVerificationCode(account);
        return Reply.none();
    }

    synchronized Reply forgotPasswordWithPhone(String phone) {
        Account account = find(phone);
        if (account == null || phone == null || !phone.equals(text(account.user, "phone")))
            return Reply.error(404, NO_USER);
        account.forgotCode = newCode();
        sms(phone, "کد بازیابی رمز عبور: " + account.forgotCode);
        return Reply.none();
    }

    synchronized Reply verifyForgot(String phone, String code) {
        Account account = find(phone);
        if (account == null || account.forgotCode == null || !account.forgotCode.equals(code))
            return Reply.errors(400, WRONG_CODE);
        account.forgotCode = null;
        sms(phone, "رمز عبور جدید شما: " + newPassword(account));
        return Reply.none();
    }

    synchronized Reply forgotPassword(String mail) {
        Account account = find(mail);
        if (account == null || mail == null || !mail.equals(text(account.user, "mail")))
            return Reply.error(404, NO_USER);
        System.out.println("Mail to " + mail + ": رمز عبور جدید شما: " + newPassword(account));
        JsonArray messages = new JsonArray();
        messages.add("رمز عبور جدید به ایمیل شما فرستاده شد.");
        return Reply.json(messages);
    }

    /**
     * Applies a UserChange: scalar fields in "added" are set and in "removed" cleared; the lists
     * (periods, weights, prenatalCares, symptoms) get the added items and lose the removed ones.
     */
    synchronized Reply updateProfile(String bearer, JsonObject change) {
        Account account = byToken(bearer);
        if (account == null)
            return unauthorized();
        JsonObject added = object(change, "added");
        JsonObject removed = object(change, "removed");
        if (added != null) {
            String phone = text(added, "phone");
            String mail = text(added, "mail");
            if (phone != null && !phone.matches("09\\d{9}"))
                return Reply.error(400, "The phone number does not match the mobile pattern.");
            Reply taken = checkTaken(phone, mail, account);
            if (taken != null)
                return taken;
        }
        lastUserChange = change.deepCopy();
        JsonObject user = account.user;
        if (added != null) {
            for (Map.Entry<String, JsonElement> e : added.entrySet()) {
                String key = e.getKey();
                if (key.equals("pass"))
                    account.password = e.getValue().getAsString();
                else if (key.equals("phone")) {
                    // The profile sends its phone field as it is, "" when it was left empty.
                    String phone = text(added, "phone");
                    if (phone != null && !phone.equals(text(user, "phone"))) {
                        user.addProperty("phone", phone);
                        user.addProperty("isVerified", 0);
                        sendVerificationCode(account);
                    }
                } else if (key.equals("symptoms"))
                    addSymptoms(user, e.getValue().getAsJsonArray());
                else if (e.getValue().isJsonArray())
                    addItems(key, list(user, key), e.getValue().getAsJsonArray());
                else if (!key.equals("id") && !key.equals("isVerified") && !key.equals("defaultCacheTime"))
                    user.add(key, e.getValue());
            }
        }
        if (removed != null) {
            for (Map.Entry<String, JsonElement> e : removed.entrySet()) {
                String key = e.getKey();
                if (key.equals("symptoms"))
                    removeSymptoms(user, e.getValue().getAsJsonArray());
                else if (e.getValue().isJsonArray())
                    removeItems(key, list(user, key), e.getValue().getAsJsonArray());
                else if (!key.equals("id") && !key.equals("isVerified") && !key.equals("pass") && !key.equals("defaultCacheTime"))
                    user.remove(key);
            }
        }
        return Reply.none();
    }

    /** A copy of the bearer's user (User JSON, no password), or null. */
    synchronized JsonObject userOf(String bearer) {
        Account account = byToken(bearer);
        return account == null ? null : account.user.deepCopy();
    }

    // endregion accounts

    // region devices, feedback, analytics

    synchronized Reply addDevice(String bearer, JsonObject device) {
        JsonObject stored = device.deepCopy();
        Account account = byToken(bearer);
        if (account != null)
            stored.add("userId", account.user.get("id"));
        devices.put(text(device, "macAddress"), stored);
        return Reply.none();
    }

    synchronized Reply removeDevice(String macAddress) {
        return devices.remove(macAddress) != null ? Reply.none() : Reply.error(404, "No such device.");
    }

    synchronized Reply postFeedback(JsonObject feedback) {
        String token = text(feedback, "fcmToken");
        if (token == null || text(feedback, "text") == null)
            return Reply.error(400, "The text or the fcmToken was not sended.");
        JsonObject stored = feedback.deepCopy();
        stored.addProperty("Id", nextFeedbackId++);
        feedbackList(token).add(stored);
        return Reply.none();
    }

    synchronized JsonObject feedbacksBody(String fcmToken) {
        JsonArray array = new JsonArray();
        for (JsonObject feedback : feedbackList(fcmToken))
            array.add(feedback.deepCopy());
        JsonObject body = new JsonObject();
        body.add("feedbacks", array);
        return body;
    }

    synchronized Reply removeFeedback(int id, String fcmToken) {
        for (Iterator<JsonObject> it = feedbackList(fcmToken).iterator(); it.hasNext(); ) {
            if (it.next().get("Id").getAsInt() == id) {
                it.remove();
                return Reply.json(feedbacksBody(fcmToken));
            }
        }
        return Reply.error(404, "No such feedback.");
    }

    /** Stores the actions of a UserActionView and answers the analytics user id. */
    synchronized long log(JsonObject view) {
        long userId = view.has("UserId") ? view.get("UserId").getAsLong() : 0;
        if (userId == 0) {
            String token = text(view, "FirebaseToken");
            Long known = token == null ? null : analyticsUsers.get(token);
            userId = known != null ? known : nextAnalyticsId++;
            if (token != null)
                analyticsUsers.put(token, userId);
        }
        JsonArray list = view.has("Actions") && view.get("Actions").isJsonArray() ? view.getAsJsonArray("Actions") : new JsonArray();
        for (JsonElement action : list) {
            JsonObject stored = action.getAsJsonObject().deepCopy();
            stored.addProperty("UserId", userId);
            stored.addProperty("AppVersion", text(view, "AppVersion"));
            actions.add(stored);
        }
        return userId;
    }

    // endregion

    // region for tests

    /** The stored user (User JSON, no password) with this phone or mail, or null. */
    public synchronized JsonObject user(String phoneOrMail) {
        Account account = find(phoneOrMail);
        return account == null ? null : account.user;
    }

    public synchronized JsonObject lastUserChange() {
        return lastUserChange;
    }

    /** The last code sent by SMS, for verifying a phone or for a forgotten password. */
    public synchronized String lastCode() {
        return lastCode;
    }

    public synchronized String lastNewPassword() {
        return lastNewPassword;
    }

    /** Devices by MAC address; a device added with a bearer token carries the userId. */
    public synchronized Map<String, JsonObject> devices() {
        return new LinkedHashMap<>(devices);
    }

    public synchronized List<JsonObject> feedbacks(String fcmToken) {
        return new ArrayList<>(feedbackList(fcmToken));
    }

    /** Answers a feedback the way the team does, so that the app shows the answer. */
    public synchronized void answerFeedback(int id, String answer) {
        for (List<JsonObject> list : feedbacks.values())
            for (JsonObject feedback : list)
                if (feedback.get("Id").getAsInt() == id)
                    feedback.addProperty("answer", answer);
    }

    /** Every logged action (ActionId, Date, Param1, Param2) with the UserId it was stored for. */
    public synchronized List<JsonObject> analyticsActions() {
        return new ArrayList<>(actions);
    }

    // endregion

    private List<JsonObject> feedbackList(String fcmToken) {
        return feedbacks.computeIfAbsent(fcmToken, k -> new ArrayList<>());
    }

    private Account find(String phoneOrMail) {
        if (phoneOrMail == null)
            return null;
        for (Account account : accounts.values())
            if (phoneOrMail.equals(text(account.user, "phone")) || phoneOrMail.equalsIgnoreCase(text(account.user, "mail")))
                return account;
        return null;
    }

    private Account byToken(String bearer) {
        Long id = bearer == null ? null : accessTokens.get(bearer);
        return id == null ? null : accounts.get(id);
    }

    /** The duplicate error when another account has this phone or mail, else null. */
    private Reply checkTaken(String phone, String mail, Account self) {
        Account other = find(phone);
        if (other != null && other != self)
            return Reply.error(400, "شماره موبایل تکراری است");
        other = find(mail);
        if (other != null && other != self)
            return Reply.error(400, "ایمیل تکراری است");
        return null;
    }

    private void sendVerificationCode(Account account) {
        account.code = newCode();
        sms(text(account.user, "phone"), "کد تایید شما: " + account.code);
    }

    private String newCode() {
        lastCode = String.format("%04d", random.nextInt(10000));
        return lastCode;
    }

    private String newPassword(Account account) {
        account.password = String.format("%06d", random.nextInt(1000000));
        lastNewPassword = account.password;
        return account.password;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static void sms(String phone, String message) {
        System.out.println("SMS to " + phone + ": " + message);
    }

    private static Reply unauthorized() {
        return Reply.error(401, "Authorization has been denied for this request.");
    }

    private static Reply oauthError(String error, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("error_description", description);
        body.addProperty("message", description);
        return Reply.json(400, body);
    }

    /** A weight added for a day that has one replaces it: the app sends a changed weight so. */
    private static void addItems(String key, JsonArray target, JsonArray items) {
        for (JsonElement item : items) {
            int day = key.equals("weights") ? indexOfDay(target, item) : -1;
            if (day >= 0)
                target.set(day, item);
            else if (indexOf(key, target, item) < 0)
                target.add(item);
        }
    }

    private static int indexOfDay(JsonArray weights, JsonElement weight) {
        for (int i = 0; i < weights.size(); i++)
            if (weights.get(i).getAsJsonObject().get("date").equals(weight.getAsJsonObject().get("date")))
                return i;
        return -1;
    }

    private static void removeItems(String key, JsonArray target, JsonArray items) {
        for (JsonElement item : items) {
            int i = indexOf(key, target, item);
            if (i >= 0)
                target.remove(i);
        }
    }

    /** Weights are the same when date and weight are (the week travels too but may differ). */
    private static int indexOf(String key, JsonArray list, JsonElement item) {
        for (int i = 0; i < list.size(); i++) {
            JsonElement e = list.get(i);
            boolean same = key.equals("weights")
                    ? e.getAsJsonObject().get("date").equals(item.getAsJsonObject().get("date")) && e.getAsJsonObject().get("weight").equals(item.getAsJsonObject().get("weight"))
                    : e.equals(item);
            if (same)
                return i;
        }
        return -1;
    }

    /**
     * An added symptom entry with a start opens a range for that symptom; the ranges of a symptom
     * the user does not have yet are taken as they come.
     */
    private static void addSymptoms(JsonObject user, JsonArray symptoms) {
        for (JsonElement element : symptoms) {
            JsonObject incoming = element.getAsJsonObject();
            JsonObject symptom = symptom(user, incoming.get("symptomId").getAsLong());
            addItems("startEndDates", symptom.getAsJsonArray("startEndDates"), incoming.getAsJsonArray("startEndDates"));
        }
    }

    /**
     * A removed symptom entry with only an end closes the symptom's open range; one with a start
     * drops the ranges that begin there. Symptoms left without ranges go.
     */
    private static void removeSymptoms(JsonObject user, JsonArray symptoms) {
        JsonArray list = list(user, "symptoms");
        for (JsonElement element : symptoms) {
            JsonObject incoming = element.getAsJsonObject();
            JsonObject symptom = symptom(user, incoming.get("symptomId").getAsLong());
            JsonArray ranges = symptom.getAsJsonArray("startEndDates");
            for (JsonElement r : incoming.getAsJsonArray("startEndDates")) {
                String start = text(r.getAsJsonObject(), "start");
                String end = text(r.getAsJsonObject(), "end");
                for (Iterator<JsonElement> it = ranges.iterator(); it.hasNext(); ) {
                    JsonObject range = it.next().getAsJsonObject();
                    if (start == null && end != null && range.has("start") && !range.has("end")) {
                        range.addProperty("end", end);
                        break;
                    } else if (start != null && start.equals(text(range, "start"))) {
                        it.remove();
                    }
                }
            }
            if (ranges.size() == 0)
                list.remove(symptom);
        }
    }

    private static JsonObject symptom(JsonObject user, long symptomId) {
        JsonArray list = list(user, "symptoms");
        for (JsonElement element : list)
            if (element.getAsJsonObject().get("symptomId").getAsLong() == symptomId)
                return element.getAsJsonObject();
        JsonObject symptom = new JsonObject();
        symptom.addProperty("symptomId", symptomId);
        symptom.add("startEndDates", new JsonArray());
        list.add(symptom);
        return symptom;
    }

    private static JsonArray list(JsonObject user, String key) {
        if (!user.has(key) || !user.get(key).isJsonArray())
            user.add(key, new JsonArray());
        return user.getAsJsonArray(key);
    }

    private static JsonObject object(JsonObject parent, String key) {
        return parent.has(key) && parent.get(key).isJsonObject() ? parent.getAsJsonObject(key) : null;
    }

    /** A string field, with null for a missing, JSON-null or empty one. */
    static String text(JsonObject object, String key) {
        if (object == null || !object.has(key) || object.get(key).isJsonNull())
            return null;
        String value = object.get(key).getAsString();
        return value.isEmpty() ? null : value;
    }
}
