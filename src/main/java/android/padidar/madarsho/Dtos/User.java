/*
 * Holds the signed-in user's profile and health record: periods, symptoms, weights and prenatal
 * cares. It is a cached remote object that is fetched through the Info call and kept for a day. A
 * successful fetch or a cache load stores the instance in the ThisUser singleton and posts an
 * event when first-run data is missing or the account is unverified. Register sends the object
 * itself to the server and reports the outcome to a receiver. Cycle helpers derive period dates,
 * pregnancy week and the fertility situation from lastPeriod and cycle, BMI helpers classify
 * weight, and addRemovePeriods toggles a period and pushes a UserChange through Sinker.
 */
package android.padidar.madarsho.Dtos;

import android.app.Activity;
import android.content.Context;
import android.padidar.madarsho.AbstractClasses.RemoteData2;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.Dtos.SubDtos.UserPrenatalCare;
import android.padidar.madarsho.Dtos.SubDtos.UserSymptom;
import android.padidar.madarsho.Dtos.SubDtos.UserWeight;
import android.padidar.madarsho.Events.NoFirstDataEvent;
import android.padidar.madarsho.Events.UnverifiedEvent;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.padidar.madarsho.Network.ErrorUtils;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.Singletons.ApplicationData;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.FirebaseLogger;
import android.padidar.madarsho.Utility.MyAppSeeHelper;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Sinker;
import android.padidar.madarsho.Utility.Toaster;
import android.padidar.madarsho.Utility.TodayHelper;
import android.padidar.madarsho.ViewModels.ParcleableUser;
import android.padidar.madarsho.ViewModels.TtcSituation;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class User extends RemoteData2 {

    public Long id;
    public String phone;
    public String firstName;
    public String lastName;
    public String mail;
    public String pass;
    public String nationalCode;
    public String birthday;
    public Float prePregnancyWeight;
    public Integer height;
    public String lastPeriod;
    public Integer cycle;
    public Long provinceId;
    public Long cityId;
    public Integer status;
    public Integer newsletter;
    public String birthCertifiedId;

    /**
     * Period start days are kept in their PersianCalendar string form and parsed back with new
     * PersianCalendar(String) wherever dates are needed.
     */
    public HashSet<String> periods;
    public HashSet<UserSymptom> symptoms;
    public ArrayList<UserWeight> weights;
    public HashSet<UserPrenatalCare> prenatalCares;

    /**
     * Two entries count as duplicates only when both weight and date are equal, so the same weight
     * on another date is still added; a null list is created on first use.
     */
    public void addToWeights(UserWeight weight) {
        if (weights == null) {
            weights = new ArrayList<>();
        }
        boolean exists = false;
        for (UserWeight w : weights) {
            if (w.weight.equals(weight.weight) && w.date.equals(weight.date)) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            weights.add(weight);
        }
    }

    /**
     * Removes only the first entry whose weight and date both match, found by index; does nothing
     * when the list is null or nothing matches.
     */
    public void removeFromWeights(UserWeight weight) {
        if (weights == null) {
            return;
        }
        int i = -1;
        int cnt = 0;
        for (UserWeight w : weights) {
            if (w.weight.equals(weight.weight) && w.date.equals(weight.date)) {
                i = cnt;
                break;
            }
            cnt++;
        }
        if (i != -1) {
            weights.remove(i);
        }
    }

    // region constructor

    public User(Context context) {
        super(context);
        // 86400000 ms is 24 hours, the lifetime given to the cache in RemoteData2.
        SetCachingTime(86400000L);
    }

    // endregion constructor

    // region getter
    public ArrayList<UserWeight> getUserWeights() {
        // Each getter returns a fresh list built from the collection, or an empty list when it is
        // null, so callers can change the result without touching the collection.
        if (weights != null) {
            return new ArrayList<>(weights);
        }
        return new ArrayList<>();
    }

    public ArrayList<String> getPeriodsArrayList() {
        if (periods != null) {
            return new ArrayList<>(periods);
        }
        return new ArrayList<>();
    }

    public ArrayList<UserSymptom> getSymptoms() {
        if (symptoms != null) {
            return new ArrayList<>(symptoms);
        }
        return new ArrayList<>();

    }

    public ArrayList<UserPrenatalCare> getPrenatals() {
        if (prenatalCares != null)
            return new ArrayList<>(prenatalCares);
        return new ArrayList<>();
    }

    // endregion getter

    // region override methods

    @Override
    public Boolean onSuccessfullReq(Response response) {
        // Stores the fetched body as the singleton user before any check, so later code sees it
        // even when an event is posted.
        if (response.body() != null) {
            ThisUser.getInstance(mContext).user = (User) response.body();
            MyAppSeeHelper.setUserId(ThisUser.getInstance().user.id);
            // Missing first-run data, meaning no lastPeriod or no height, is checked before
            // verification here and returns true; an unverified account returns false.
            if (ThisUser.getInstance(mContext).user.getLastPeriod() == null || ThisUser.getInstance(mContext).user.height == null) {
                EventBus.getDefault().post(new NoFirstDataEvent());
                return true;
            }
            if (ThisUser.getInstance(mContext).user.isVerified != null && ThisUser.getInstance(mContext).user.isVerified == 0 && MyBuildManager.hasUnverified()) {
                EventBus.getDefault().post(new UnverifiedEvent());
                return false;
            }
            if (ThisUser.getInstance().isPregnant()) {
                FirebaseLogger.IsPregnant(mContext);
            } else if (ThisUser.getInstance().isTtc()) {
                FirebaseLogger.IsTtc(mContext);
            } else if (ThisUser.getInstance().isNone()) {
                FirebaseLogger.IsNone(mContext);
            }
            return true;
        }
        return false;
    }


    @Override
    public void LoadFromCache(IRemoteDataReceiver receiver, Activity activity) {
        // When no cached user exists nothing is called, so the receiver gets no callback from this
        // method.
        User user = (User) super.LoadFromSp();
        if (user != null) {
            ThisUser.getInstance(mContext).user = user;
            // Unlike onSuccessfullReq, verification is checked before missing data, and an
            // unverified user returns without calling super, so the receiver is not notified.
            if (user.isVerified != null && user.isVerified == 0 && MyBuildManager.hasUnverified()) {
                EventBus.getDefault().post(new UnverifiedEvent());
                return;
            }
            if (user.getLastPeriod() == null || user.height == null) {
                EventBus.getDefault().post(new NoFirstDataEvent());
                // Missing first-run data still delivers the cached data after the event; only the
                // event differs from the normal path below.
                super.LoadFromCache(receiver, activity);
                return;
            }
            super.LoadFromCache(receiver, activity);
        }
    }


    @Override
    public void setCall() {
        mCall = NetworkManager.with(mContext).madarshoClient().Info();
    }

    // region helper method


    private String TrimMessage(String message) {
        // Maps known server error fragments to fixed user-facing messages and returns any other
        // message unchanged; an empty or null message becomes "...".
        if (TextUtils.isEmpty(message)) {
            return "...";
        }
        if (message.contains("mobile pattern.")) {
            return "به نظر می رسد شماره موبایل اشتباهی وارد شده است";
        }
        if (message.contains("تکراری")) {
            return "...";
        }
        if (message.contains("sended")) {
            return "اطلاعات به صورت کامل وارد نشده است";
        }
        if (message.contains("252") || message.contains("قبل از امروز")) {
            return "به نظر می رسد تاریخ یا ساعت سیستم شما اشتباه است. لطفا با تاریخ و ساعت معتبر مجددا سعی کنید";
        }
        if (message.contains("<em class=\"placeholder\">")) {
            return "...";
        }
        return message;
    }
    // endregion helper method

    // region register
    public void Register(final Context context, final IRemoteDataReceiver remoteDataReceiver) {
        // Sends this object as the request body; the receiver always gets OnSuccess(null) or
        // OnFailure.
        NetworkManager.with(context).madarshoClient().Register(this, "padidar").enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    MyAppSeeHelper.Register(User.this);
                    remoteDataReceiver.OnSuccess(null);
                    return;
                }
                // Errors while parsing, toasting or logging are swallowed, so OnFailure below is
                // still reached.
                try {
                    String msg = ErrorUtils.parseError(response).message();
                    MyAppSeeHelper.FailedRegister(User.this, msg);
                    Toaster.ToastLong(TrimMessage(msg), context, true);
                    Gson gson = new Gson();
                    JsonObject loggedUser = gson.toJsonTree(User.this).getAsJsonObject();
                    // The JSON copy that is logged has "pass" removed, while msg carries the
                    // server's error text.
                    loggedUser.remove("pass");
                    new ActionView(ActionEnum.InvalidRegisterationComplete, gson.toJson(loggedUser), msg).Log();
                } catch (Exception ignored) {
                }
                // Passes the HTTP status code, for example "Register user - 400?".
                remoteDataReceiver.OnFailure(null, "Register user - " + response.code() + "?");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (t != null && t.getMessage() != null) {
                    // When the message contains "resolve", as host-lookup failures do, a toast is
                    // shown and an empty message is passed instead of the exception text.
                    if (t.getMessage().contains("resolve")) {
                        Toaster.Toast("لطفا به اینترنت وصل شوید", context, true);
                        remoteDataReceiver.OnFailure(null, "");
                    } else {
                        remoteDataReceiver.OnFailure(null, "Register user - " + t.getMessage() + "!");
                    }
                } else {
                    remoteDataReceiver.OnFailure(null, "Register user");
                }
                MyAppSeeHelper.FailedRegister(User.this, t.getMessage());
            }
        });
    }


    // endregion register

    // region Ttc data

    public Float getLastWeight() {
        // Picks the weight with the latest date, scanning a copy of the list; with no entries it
        // falls back to prePregnancyWeight, or 60 when that is null too.
        if (weights != null && weights.size() > 0) {
            Float lastWeight = null;
            float latestDate = -1;
            for (UserWeight userWeight : getUserWeights()) {
                if (userWeight.getDate().getTimeInMillis() > latestDate) {
                    latestDate = userWeight.getDate().getTimeInMillis();
                    lastWeight = userWeight.weight;
                }
            }
            return lastWeight;
        } else {
            if (prePregnancyWeight == null)
                return 60f;
            return prePregnancyWeight;
        }
    }

    public PersianCalendar getLastPeriod() {
        if (TextUtils.isEmpty(lastPeriod)) {
            return null;
        } else {
            return new PersianCalendar(lastPeriod);
        }
    }

    /**
     * Returns null when periods is null, unlike getPeriodsArrayList, which returns an empty list.
     */
    public ArrayList<PersianCalendar> getPeriods() {
        ArrayList<PersianCalendar> list = new ArrayList<>();
        if (periods == null) {
            return null;
        }
        for (String period : periods) {
            list.add(new PersianCalendar(period));
        }
        return list;
    }

    /**
     * return the last period and the three periods expected after it
     *
     * @return {ArrayList<PersianCalendar>} four period start days
     */
    public ArrayList<PersianCalendar> getPeriodDays() {
        ArrayList<PersianCalendar> list = new ArrayList<>();
        PersianCalendar lastPeriod = getLastPeriod();
        // Each later start is the previous start plus cycle days, for example 1st, 29th, 57th and
        // 85th day with cycle 28.
        PersianCalendar second = lastPeriod.addPersianDateToClone(Calendar.DAY_OF_YEAR, cycle);
        PersianCalendar third = second.addPersianDateToClone(Calendar.DAY_OF_YEAR, cycle);
        PersianCalendar forth = third.addPersianDateToClone(Calendar.DAY_OF_YEAR, cycle);

        list.add(lastPeriod);
        list.add(second);
        list.add(third);
        list.add(forth);

        return list;
    }


    /**
     * transient keeps it out of Gson output; once computed it is reused, so it does not advance
     * while this object lives.
     */
    public transient Integer pregnancyWeek;

    public int getPregnancyWeek() {
        if (pregnancyWeek == null) {
            PersianCalendar lastPeriod = getLastPeriod();
            if (lastPeriod == null) {
                pregnancyWeek = 5;
            } else {
                // Whole weeks since lastPeriod after adding two hours, plus one; for example 20
                // days gives 20/7 = 2, then week 3. With no lastPeriod it is fixed at 5.
                pregnancyWeek = (int) (((System.currentTimeMillis() - lastPeriod.getTimeInMillis()) + 7200000) / 1000L / 60 / 60 / 24 / 7) + 1;
            }
        }
        return pregnancyWeek;
    }

    public void addToPeriods(PersianCalendar persianCalendar) {
        if (persianCalendar == null) {
            persianCalendar = new PersianCalendar();
        }
        boolean exists = false;
        PersianCalendar c;

        // Reads and writes the singleton user's periods, not this instance's, so the check and the
        // add both apply to ThisUser.
        if (ThisUser.getInstance().user.periods == null) {
            ThisUser.getInstance().user.periods = new HashSet<>();
        }
        for (String pString : ThisUser.getInstance().user.periods) {
            c = new PersianCalendar(pString);
            // Matches by comparing PersianCalendar objects rather than strings and keeps scanning
            // after a match; a null argument is replaced by a new PersianCalendar().
            if (c.equals(new PersianCalendar(persianCalendar.getTimeInMillis()))) {
                exists = true;
            }
        }
        if (!exists)
            ThisUser.getInstance().user.periods.add(persianCalendar.toString());
    }


    public TtcSituation getTtcSituation() {
        if (status == 1)
            return null;
        // Whole days by date: today's time of day does not count.
        int calculatedDay = TodayHelper.getToday().getDifferenceInDays(getLastPeriod());

        // may happen when data is not valid
        if (calculatedDay < 0)
            return new TtcSituation(4, 1);

        // rest is 0 exactly on the day getOvulationDay returns, at offset cycle + distance − 1
        // from lastPeriod. If that offset were 13, day 13 gives (3,1), day 10 gives rest −3 and
        // (2,3), day 9 gives (1,9), and day 15 gives (4,2).
        int rest = (calculatedDay - cycle - ApplicationData.getInstance().getConstants(mContext).ovulationDayDistanceFromNextPeriod) + 1;

        // Order matters: zero is tested first, then any positive rest, then the three days before
        // the offset; everything earlier falls to the last branch.
        if (rest == 0) {
            return new TtcSituation(3, 1);
        } else if (rest > 0) {
            return new TtcSituation(4, rest);
        } else if (rest > -4) {
            return new TtcSituation(2, -rest);
        } else {
            return new TtcSituation(1, calculatedDay);
        }
    }

    public TtcSituation getTtcSituationFromDate(PersianCalendar persianCalendar) {
        if (status == 1)
            return null;
        // Same as getTtcSituation, but measures days from lastPeriod to the given date instead of
        // today.
        int calculatedDay = persianCalendar.getDifferenceInDays(getLastPeriod());

        // may happen when data is not valid
        if (calculatedDay < 0)
            return new TtcSituation(4, 1);

        // Same classification as getTtcSituation, for a given date.
        int rest = (calculatedDay - cycle - ApplicationData.getInstance().getConstants(mContext).ovulationDayDistanceFromNextPeriod) + 1;

        if (rest == 0) {
            return new TtcSituation(3, 1);
        } else if (rest > 0) {
            return new TtcSituation(4, rest);
        } else if (rest > -4) {
            return new TtcSituation(2, -rest);
        } else {
            return new TtcSituation(1, calculatedDay);
        }
    }

    /**
     * Day within the current week counted from the last period, 1 to 7
     *
     * @return {int} current day of week
     */
    public int getDayOfWeek() {
        if (getLastPeriod() == null)
            return 1;
        // Same two-hour shift as getPregnancyWeek, but takes whole days modulo 7; for example 20
        // days gives 20 % 7 = 6, so day 7.
        return (int) (((System.currentTimeMillis() - getLastPeriod().getTimeInMillis())
                + 7200000) / 1000L / 60 / 60 / 24 % 7) + 1;
    }


    public boolean wasOverweight() {
        return isOverweight(getPrePregnancyBmi());
    }

    public boolean wasObese() {
        return isObese(getPrePregnancyBmi());
    }

    public boolean wasUnderweight() {
        // Uses the same ≤ 18.5 bound as isUnderweight and returns false when height or
        // prePregnancyWeight is missing.
        if (getPrePregnancyBmi() == null) {
            return false;
        } else
            return getPrePregnancyBmi() <= 18.5;
    }

    public boolean wasNormal() {
        return isNormal(getPrePregnancyBmi());
    }

    public Float getPrePregnancyBmi() {
        if (height == null || prePregnancyWeight == null) {
            return null;
        } else {
            // Weight divided by height twice and scaled by 10000, so with height in centimetres,
            // 60 and 160 give 23.4375.
            return (prePregnancyWeight) / height / height * 100f * 100f;
        }
    }

    public Float getBmi() {
        Float w = getLastWeight();
        Float result = null;
        if (height != null && w != null) {
            String str = String.valueOf((w) / height / height * 100f * 100f);
            // Cuts the decimal text to five characters instead of rounding, so 23.4375 becomes
            // 23.43 and 100.125 becomes 100.1.
            str = str.substring(0, Math.min(5, str.length()));
            result = Float.parseFloat(str);
        }
        return result;
    }

    // endregion Ttc data

    // region bmi states

    public boolean isOverweight(Float bmi) {
        // The bands meet without gaps: underweight ≤ 18.5, normal up to 24.9, overweight up to
        // 29.9, obese above that; null is never in any band.
        if (bmi == null)
            return false;
        else
            return bmi <= 29.9 && bmi > 24.9;
    }

    public boolean isUnderweight(Float bmi) {
        return bmi != null && bmi <= 18.5;
    }

    public boolean isNormal(Float bmi) {
        return bmi != null && bmi <= 24.9 && bmi > 18.5;
    }

    public boolean isObese(Float bmi) {
        return bmi != null && bmi > 29.9;
    }
    // endregion bmi states

    // region Birthday

    public PersianCalendar getBirthday() {
        if (!TextUtils.isEmpty(birthday)) {
            return new PersianCalendar(birthday);
        }
        return null;
    }

    // endregion Birthday

    /**
     * get ovulation day for today
     *
     * @return {PersianCalendar} persian calendar of ovulation day
     */
    public PersianCalendar getOvulationDay() {
        // Adds cycle + distance − 1 days to lastPeriod, the same offset at which getTtcSituation
        // yields rest 0.
        return getLastPeriod().addPersianDateToClone(Calendar.DAY_OF_YEAR, cycle + ApplicationData.getInstance().getConstants(mContext).ovulationDayDistanceFromNextPeriod - 1);
    }

    /**
     * A null parcel yields an empty User; id, height, nationalCode and the collections are not
     * copied.
     */
    public static User getUserFromParcelable(Context context, ParcleableUser pu) {
        User u = new User(context);
        if (pu != null) {
            u.mail = pu.mail;
            u.pass = pu.pass;
            u.phone = pu.phone;
            u.birthCertifiedId = pu.birthCertifiedId;
            u.birthday = pu.birthday;
            u.cityId = pu.cityId;
            u.cycle = pu.cycle;
            u.firstName = pu.firstName;
            u.lastName = pu.lastName;
            u.status = pu.status;
            u.terms = pu.terms;
            u.lastPeriod = pu.lastPeriod;
            u.provinceId = pu.provinceId;
            u.prePregnancyWeight = pu.prePregnancyWeight;
            u.isVerified = pu.isVerified;
            u.newsletter = pu.newsletter;
        }
        return u;
    }

    /**
     * Both onSuccessfullReq and LoadFromCache treat 0 as unverified, and only when
     * MyBuildManager.hasUnverified() is true.
     */
    public Integer isVerified;

    public Integer terms;

    public void addRemovePeriods(PersianCalendar period, Context context, IRemoteDataReceiver receiver) {
        if (periods == null) {
            periods = new HashSet<>();
        }

        boolean exists = false;

        // The exact string match decides the toggle; an absent period goes through addToPeriods,
        // which checks again by calendar equality against the singleton user.
        for (String val : periods) {
            if (period.toString().equals(val)) {
                exists = true;
                break;
            }
        }

        if (exists) {
            periods.remove(period.toString());
        } else {
            addToPeriods(period);
        }

        // update stored user
        ThisUser.getInstance().resetLastPeriod(context);
        Sinker.sync(context, new UserChange(context, exists ? "removed" : "added", period), receiver);
    }

}
