/*
 * Supplies Location names to a spinner, using one layout for the closed view and another for the
 * drop-down rows. Two fixed names act as placeholder entries: they are grey in the closed view and
 * appear as a dash in the drop-down. removeDash removes a leading placeholder on request.
 */
package android.padidar.madarsho.Adapters;

import android.app.Activity;
import android.graphics.Color;
import android.padidar.madarsho.Dtos.Location;
import android.padidar.madarsho.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class LocationAdapter extends ArrayAdapter {
    private final List<Location> itemList;
    private final Activity context;

    public LocationAdapter(Activity context, int resource, List<Location> objects) {
        // Only the resource id goes to the superclass. The list is kept here by reference and
        // served through getCount and both view methods, so removeDash also shortens the caller's
        // list.
        super(context, resource);
        itemList = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.location_spinner2, parent, false);
        TextView ageTextField = (TextView) rowView.findViewById(R.id.textView);
        // Names equal to either placeholder string are light grey, and all others are dark grey.
        if (itemList.get(position).name.equals("\u0627\u0633\u062a\u0627\u0646") || itemList.get(position).name.equals("\u0634\u0647\u0631"))
            ageTextField.setTextColor(Color.parseColor("#B2B2B2"));
        else
            ageTextField.setTextColor(Color.parseColor("#555555"));
        ageTextField.setText(itemList.get(position).name);
        return rowView;
    }

    // This function is called to show each spinner item
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.location_spinner, parent, false);
        TextView ageTextField = (TextView) rowView.findViewById(R.id.textView);
        if (itemList.get(position).name.equals("\u0627\u0633\u062a\u0627\u0646") || itemList.get(position).name.equals("\u0634\u0647\u0631"))
            ageTextField.setText(" - ");
        else
            ageTextField.setText(itemList.get(position).name);
        return rowView;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    /**
     * Removes the first entry only when it equals the first placeholder string, and returns true.
     * Otherwise it returns false and leaves the list unchanged. The list must not be empty,
     * because get(0) is read first.
     */
    public boolean removeDash() {
        if (itemList.get(0).name.equals("\u0627\u0633\u062a\u0627\u0646")) {
            itemList.remove(0);
            this.notifyDataSetChanged();
            return true;
        }
        else return false;
    }
}
