package android.padidar.madarsho.Dtos.SubDtos;

import java.util.ArrayList;

/**
 * A tab of the magazine with its sections. sections may be null (tab list only, or too many).
 */
public class MadarshoTab {
    public long id;
    public String name;
    public ArrayList<MadarshoSection> sections;

    public MadarshoTab(String name, long id) {
        this.name = name;
        this.id = id;
    }
}
