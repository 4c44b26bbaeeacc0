/*
 * Wraps a single MadarshoMegaItem reference in a public field.
 */
package android.padidar.madarsho.Events;

import android.padidar.madarsho.ViewModels.MadarshoMegaItem;

public class DetailPageSelected {
    public MadarshoMegaItem item;

    public DetailPageSelected(MadarshoMegaItem item){
        this.item = item;
    }
}
