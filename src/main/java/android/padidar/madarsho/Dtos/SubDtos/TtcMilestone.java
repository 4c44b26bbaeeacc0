/*
 * Holds one milestone of a cycle phase and turns its phase name into an ordering number.
 */
package android.padidar.madarsho.Dtos.SubDtos;

public class TtcMilestone {

    public String title;

    public String phase;

    public String image;

    public String text;

    public String url;

    public int getPhaseInt() {
        int x =-1;
        // A switch on a null phase throws NullPointerException, so phase must be set.
        switch (phase){
            case "follicular": x = 0; break;
            case "lutheal": x = 1; break;
            case "ovulationDays": x = 2; break;
            case "ovulationDay": x = 3; break;
        }
        // Maps follicular to 1, ovulationDays to 2, ovulationDay to 3 and lutheal to 4; any other
        // name gives -1.
        switch (x){
            case 0: return 1;
            case 1: return 4;
            case 2: return 2;
            case 3: return 3;
            default: return -1;
        }
    }
}
