/*
 * Keeps province and city lists, reading them from a preferences entry in the "parent" group under
 * the key "iran", or from the main client when that entry is absent. Results reach callers through
 * IRemoteDataReceiver callbacks. Provinces are fetched once and reused. Cities from different
 * provinces build up in one list, each tagged with its province id in pid, so a later lookup can
 * tell whether that province's cities are already held. saveToSp writes the whole object as JSON,
 * which is the form the loaders read back.
 */
package android.padidar.madarsho.Dtos;

import android.content.Context;
import android.os.AsyncTask;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Iran {
    public ArrayList<Location> provinces;
    public ArrayList<Location> cities;



    public void saveToSp(Context context)
    {
        Gson gson =new Gson();

        SharedPreferencesHelper.SetString(context,"parent",getKey(),gson.toJson(this));
    }
    /**
     * Runs in the background through AsyncTask.execute and copies the stored lists into this
     * object without notifying anyone, so a caller cannot tell when, or whether, the fields were
     * filled.
     */
    public void loadFromSp(final Context context){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Gson gson =new Gson();
                String dataString = SharedPreferencesHelper.GetString(context,"parent",Iran.getKey(),null);

                if(dataString!=null){

                    Iran low=gson.fromJson(dataString,Iran.class);

                    provinces=low.provinces;
                    cities=low.cities;
                }
            }
        });
    }

    /**
     * Same background load, but it reports back: stored data that has provinces is copied in and
     * sent to OnSuccess on the background thread. A missing entry, or one without provinces, falls
     * through to getProvinces, which still sees provinces as null and goes to the network.
     */
    public void loadFromSp(final Context context, final IRemoteDataReceiver remoteDataReceiver){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Gson gson =new Gson();
                String dataString = SharedPreferencesHelper.GetString(context,"parent",Iran.getKey(),null);

                if(dataString!=null){

                    Iran low=gson.fromJson(dataString,Iran.class);
                    if(low.provinces==null){
                        getProvinces(context,remoteDataReceiver);
                    }else {
                        provinces = low.provinces;
                        cities = low.cities;
                        // Passes the decoded copy rather than this object, though its lists are
                        // the same objects now assigned here.
                        remoteDataReceiver.OnSuccess(low);
                    }
                }else {
                    getProvinces(context,remoteDataReceiver);
                }
            }
        });
    }

    public void  getProvinces(final Context context,final IRemoteDataReceiver remoteDataReceiver){
        // An already loaded list is answered at once through OnSuccess, skipping the request.
        if(provinces==null) {
            Call<ArrayList<Location>> call = NetworkManager.with(context).madarshoClient().GetProvinces();

            call.enqueue(new Callback<ArrayList<Location>>() {
                @Override
                public void onResponse(Call<ArrayList<Location>> call, Response<ArrayList<Location>> response) {
                    if(response.isSuccessful()){
                        // Only provinces are set; cities stay as they were.
                        provinces=response.body();
                        remoteDataReceiver.OnSuccess(Iran.this);
                    }else {
                        // An HTTP error status is reported as its numeric code in text, for
                        // example "404".
                        remoteDataReceiver.OnFailure(null,String.valueOf(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Location>> call, Throwable t) {
                    // A null throwable is passed on as a null message.
                    if(t!=null){
                        remoteDataReceiver.OnFailure(null,t.getMessage());
                    }
                    else
                        remoteDataReceiver.OnFailure(null,null);

                }
            });
        }else
            remoteDataReceiver.OnSuccess(this);
    }

    public void  getCities(final Context context, final IRemoteDataReceiver remoteDataReceiver, final long provinceId){
        // The call is built before the cache check but is only enqueued when the province's cities
        // are not found.
        final Call<ArrayList<Location>> call = NetworkManager.with(context).madarshoClient().GetCities(provinceId);
        if(cities!=null){
            // Scans for any city whose pid equals the province id; a single match counts as the
            // whole province being loaded.
            boolean isThere=false;
            for (Location city :cities) {
                if(city.pid!=null && city.pid.equals(provinceId)){
                    isThere=true;
                    break;
                }
            }
            if(isThere){
                remoteDataReceiver.OnSuccess(this);
            }else {
                call.enqueue(new Callback<ArrayList<Location>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Location>> call, Response<ArrayList<Location>> response) {
                        if (response.isSuccessful()) {
                            // New cities are appended to the shared list rather than replacing it,
                            // so cities of several provinces sit side by side.
                            cities.addAll(response.body());

                            // Only entries with a null pid get this province id, so cities already
                            // held, or ones the response tagged, keep their own pid.
                            for (Location city:cities) {
                                if(city.pid==null)
                                    city.pid=provinceId;
                            }

                            remoteDataReceiver.OnSuccess(Iran.this);
                        } else {
                            remoteDataReceiver.OnFailure(null, String.valueOf(response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Location>> call, Throwable t) {
                        remoteDataReceiver.OnFailure(null, t.getMessage());
                    }
                });
            }
        }else {
            // The first city request starts an empty list for the callback to fill.
            cities=new ArrayList<>();
            call.enqueue(new Callback<ArrayList<Location>>() {
                @Override
                public void onResponse(Call<ArrayList<Location>> call, Response<ArrayList<Location>> response) {
                    if(response.isSuccessful()){
                        cities.addAll(response.body());
                        for (Location city:cities) {
                            if(city.pid==null)
                                city.pid=provinceId;
                        }

                        remoteDataReceiver.OnSuccess(Iran.this);
                    }else {
                        remoteDataReceiver.OnFailure(null,String.valueOf(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Location>> call, Throwable t) {
                    remoteDataReceiver.OnFailure(null,t.getMessage());
                }
            });

        }
    }

    /**
     * One fixed key shared by saveToSp and both loaders, so they read and write the same entry.
     */
    private static String getKey() {
        return "iran";
    }
}
