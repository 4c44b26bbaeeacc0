/*
 * Carries a section index and a Gson-made copy of a MadarshoSection.
 */
package android.padidar.madarsho.Events;

import android.padidar.madarsho.Dtos.SubDtos.MadarshoSection;

import com.google.gson.Gson;

public class GoToSectionEvent {

    public int index;
    public MadarshoSection section;

    public GoToSectionEvent() {}

    public GoToSectionEvent(int sectionOrder, MadarshoSection section){
        this.index = sectionOrder;
        // The Gson round-trip gives the event its own copy, so later edits to the caller's section
        // don't change it.
        String jsonString = new Gson().toJson(section);
        this.section = new Gson().fromJson(jsonString, MadarshoSection.class);
    }

    public GoToSectionEvent(String sectionOrderString, MadarshoSection section){
        // Throws NumberFormatException for non-numeric text; "3" gives index 3.
        this.index = Integer.parseInt(sectionOrderString);
        String jsonString = new Gson().toJson(section);
        this.section = new Gson().fromJson(jsonString, MadarshoSection.class);
    }
}
