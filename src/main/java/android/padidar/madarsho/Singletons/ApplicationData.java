/*
 * Process-wide singleton that hands out app constants and the bundled fixed content. Constants get
 * set values on first request unless setConstants supplied an object. Fixed content is parsed with
 * Gson from the asset fixed_application_data.json the first time a context-taking getter needs it,
 * or it is supplied through setFixedApplicationData. The lookup methods scan those lists linearly
 * by id.
 */
package android.padidar.madarsho.Singletons;

import android.content.Context;
import android.content.res.AssetManager;
import android.padidar.madarsho.Dtos.Constant;
import android.padidar.madarsho.Dtos.FixedApplicationData;
import android.padidar.madarsho.Dtos.SubDtos.BmiRange;
import android.padidar.madarsho.Dtos.SubDtos.Content;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ApplicationData {
    private static ApplicationData INSTANCE;

    private Constant constants;
    private FixedApplicationData fixedApplicationData;

    private ApplicationData(){

    }

    public static ApplicationData getInstance() {
        if (INSTANCE == null)
            INSTANCE = new ApplicationData();
        return INSTANCE;
    }

    /**
     * Defaults are applied only while no Constant is held; an object passed to setConstants is
     * returned as it is.
     */
    public Constant getConstants(Context context) {
        if(constants == null) {
            constants = new Constant(context);

            constants.applicationLastVersion = "0.9.5";
            constants.applicationMinVersion = "0.9.4";

            constants.minCycle = 21;
            constants.maxCycle = 35;

            constants.totalPregnancyDays = 280;
            constants.ovulationDayDistanceFromNextPeriod = -14;
        }
        
        return this.constants;
    }

    public void setConstants(Constant constants) {
        this.constants = constants;
    }


    /**
     * A null argument is ignored, so data that is already loaded is never cleared this way.
     */
    public void setFixedApplicationData(FixedApplicationData fixedApplicationData) {
        if(fixedApplicationData != null)
            this.fixedApplicationData = fixedApplicationData;
    }


    private static FixedApplicationData GetFixedApplicationDataFromXml(Context context, String PATH){
        AssetManager assetManager = context.getAssets();
        InputStream is = null;
        try {
            is = assetManager.open(PATH);
        } catch (IOException e) {
        }
        String res = readTextFile(is);
        return new Gson().fromJson(res, FixedApplicationData.class);
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then decodes the bytes with the
     * platform default charset. Read errors are swallowed, and whatever was copied so far is
     * returned.
     */
    private static String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        byte buf[] = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
        }
        return outputStream.toString();
    }

    public FixedApplicationData getFixedApplicationData(){
        return this.fixedApplicationData;
    }

    public FixedApplicationData getFixedApplicationData(Context context){
        // The asset is loaded only when nothing is held yet, so data set earlier through
        // setFixedApplicationData takes precedence.
        if(this.fixedApplicationData == null)
            this.fixedApplicationData = GetFixedApplicationDataFromXml(context, "fixed_application_data.json");

        return this.fixedApplicationData;
    }

    public Content getSymptom(Context context, long symptomId){
        FixedApplicationData fixedApplicationData = this.getFixedApplicationData(context);
        for (Content symptom : fixedApplicationData.symptoms) {
            if(symptom.id == symptomId)
                return symptom;
        }
        // No match yields null here, while getPrenatal returns an empty Content, so callers must
        // handle both results.
        return null;
    }

    public Content getPrenatal(Context context, long prenatalId)
    {
        FixedApplicationData fixedApplicationData = this.getFixedApplicationData(context);
        for  (Content prenatalCare : fixedApplicationData.prenatalCares) {
            if(prenatalCare.id == prenatalId)
                return prenatalCare;
        }
        return new Content();
    }

    /**
     * Uses only data that is already loaded and never reads the asset, so it returns an empty list
     * before the first load. Results follow the order of symptomIds, unknown ids are skipped, and
     * a repeated id appears twice.
     */
    public ArrayList<Content> getSymptoms(ArrayList<Long> symptomIds)
    {
        ArrayList<Content> toSymptoms = new ArrayList<>();
        if(symptomIds == null)
            return toSymptoms;
        if(fixedApplicationData != null && fixedApplicationData.symptoms != null){
            for(long symptomId : symptomIds){
                for(Content item : fixedApplicationData.symptoms){
                    if(item.id == symptomId) {
                        toSymptoms.add(item);
                        break;
                    }
                }
            }
        }
        return toSymptoms;
    }

    public CharSequence getTipForTtcBmi(Context context ,Float ttcWeight)
    {
        if(ttcWeight == null)
            return "وزنی وارد نشده است";

        for (BmiRange item : this.getFixedApplicationData(context).ttcFixedContent.bmiRanges){
            // Start is inclusive and end is exclusive, so a weight equal to one range's end
            // matches the next range that starts there. When no range matches, the method returns
            // "error".
            if(ttcWeight < item.end && ttcWeight >= item.start)
                return item.comment;
        }
        return "error";
    }
}
