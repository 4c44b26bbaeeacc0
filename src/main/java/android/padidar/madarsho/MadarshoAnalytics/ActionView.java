/*
 * An analytics entry holding an action id, a creation time in milliseconds and two text
 * parameters.
 */
package android.padidar.madarsho.MadarshoAnalytics;

public class ActionView{
    public ActionView(){}

    public ActionView(ActionEnum action, String param1, String param2){
        super();
        // Ids start at 1 because the first ActionEnum constant is stored as 1, so reordering the
        // enum shifts every id.
        ActionId = action.ordinal()+1;
        Date = System.currentTimeMillis();
        Param1 = param1;
        Param2 = param2;
    }

    public void Log(){
        MadarshoAnalyticsLogger.GetInstance().AddLog(this);
    }

    public int ActionId;
    public long Date;
    public String Param1;
    public String Param2;
}
