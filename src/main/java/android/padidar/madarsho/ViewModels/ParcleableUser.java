/*
 * Holds a user's profile fields, copies them from a User, moves them between components as a
 * Parcelable, and keeps a single copy as JSON in shared preferences through setRegisteringUser and
 * getRegisteringUser. In the Parcel the strings come first and the boxed numbers after, in the
 * same order on both sides.
 */
package android.padidar.madarsho.ViewModels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;

import com.google.gson.Gson;

/**
 * Every field travels through a Parcel, including the numeric fields (status, ids,
 * isVerified, cycle, height, terms, newsletter, weight). The Gson copy in
 * preferences keeps every field.
 */
public class ParcleableUser implements Parcelable {

    /**
     * Preference key for the JSON copy; being static, it is left out of the JSON by Gson.
     */
    private static final String REGISTERING_USER_STRING = "registeringUser";

    public String mail;
    public String pass;
    public Integer status;
    public String firstName;
    public String lastName;
    public String birthday;
    public String nationalCode;
    public String birthCertifiedId;
    public Long provinceId;
    public Long cityId;
    public String phone;
    public Integer isVerified;
    public Integer cycle;
    public Integer height;
    public Integer terms;
    public Integer newsletter;
    public Float prePregnancyWeight;
    public String lastPeriod;

    public ParcleableUser(){}

    /**
     * A null user gives an object with every field null, the same as the empty constructor.
     */
    public ParcleableUser(User user) {
        if (user != null) {
            this.mail = user.mail;
            this.pass = user.pass;
            this.status = user.status;
            this.firstName = user.firstName;
            this.lastName = user.lastName;
            this.birthday = user.birthday;
            this.nationalCode = user.nationalCode;
            this.birthCertifiedId = user.birthCertifiedId;
            this.provinceId = user.provinceId;
            this.cityId = user.cityId;
            this.phone = user.phone;
            this.isVerified = user.isVerified;
            this.cycle = user.cycle;
            this.height = user.height;
            this.newsletter = user.newsletter;
            this.terms = user.terms;
            this.prePregnancyWeight = user.prePregnancyWeight;
            this.lastPeriod = user.lastPeriod;
        }
    }


    /**
     * Read order must match writeToParcel field by field.
     */
    public ParcleableUser(Parcel in) {
        mail = in.readString();
        pass = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        birthday = in.readString();
        nationalCode = in.readString();
        birthCertifiedId = in.readString();
        phone = in.readString();
        lastPeriod = in.readString();
        // readValue gives back the boxed value or null, matching writeValue, so an unset number
        // stays null after the trip instead of becoming 0.
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        provinceId = (Long) in.readValue(Long.class.getClassLoader());
        cityId = (Long) in.readValue(Long.class.getClassLoader());
        isVerified = (Integer) in.readValue(Integer.class.getClassLoader());
        cycle = (Integer) in.readValue(Integer.class.getClassLoader());
        height = (Integer) in.readValue(Integer.class.getClassLoader());
        terms = (Integer) in.readValue(Integer.class.getClassLoader());
        newsletter = (Integer) in.readValue(Integer.class.getClassLoader());
        prePregnancyWeight = (Float) in.readValue(Float.class.getClassLoader());
    }

    /**
     * createFromParcel delegates to the Parcel constructor, so the read order there is the one the
     * system uses when unpacking this type.
     */
    public static final Creator<ParcleableUser> CREATOR = new Creator<ParcleableUser>() {
        @Override
        public ParcleableUser createFromParcel(Parcel in) {
            return new ParcleableUser(in);
        }

        @Override
        public ParcleableUser[] newArray(int size) {
            return new ParcleableUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mail);
        dest.writeString(pass);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(birthday);
        dest.writeString(nationalCode);
        dest.writeString(birthCertifiedId);
        dest.writeString(phone);
        dest.writeString(lastPeriod);
        // writeValue is used for the boxed fields because it records a type tag and so can carry
        // null, which writeInt or writeLong could not.
        dest.writeValue(status);
        dest.writeValue(provinceId);
        dest.writeValue(cityId);
        dest.writeValue(isVerified);
        dest.writeValue(cycle);
        dest.writeValue(height);
        dest.writeValue(terms);
        dest.writeValue(newsletter);
        dest.writeValue(prePregnancyWeight);
    }


    /**
     * Fields absent from the stored JSON stay null in the returned object.
     */
    public static ParcleableUser getRegisteringUser(Context context){
        // The default "null" is the same text Gson produces for a null object, so nothing stored
        // and a stored null both come back as null.
        String serializedString = SharedPreferencesHelper.GetString(context, "parent2",REGISTERING_USER_STRING,"null");
        if(!serializedString.equals("null"))
            return new Gson().fromJson(serializedString, ParcleableUser.class);
        return null;


    }

    public static void setRegisteringUser(Context context,ParcleableUser newUser  ){
        // With a null context nothing is stored. Passing a null user stores "null", which
        // getRegisteringUser reads as no user, so that clears the saved copy.
        if(context!=null)
            SharedPreferencesHelper.SetString(context, "parent2", REGISTERING_USER_STRING, new Gson().toJson(newUser));
    }

}
