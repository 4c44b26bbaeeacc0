/*
 * Binds drawer items to rows. Each bind gives the row a click listener that captures that
 * position's item. Clicks are decoupled from the drawer through the default EventBus, so this
 * adapter never calls the activity directly.
 */
package android.padidar.madarsho.Adapters;

import android.padidar.madarsho.Activities.MainActivity;
import android.padidar.madarsho.Events.MenuItemTappedEvent;
import android.padidar.madarsho.R;
import android.padidar.madarsho.ViewModels.NavigationMenuItem;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer, an icon and a title each. A tap posts MenuItemTappedEvent with
 * the row's item; MainActivity closes the drawer and passes it on.
 */
public class NavigationMenuAdapter extends RecyclerView.Adapter<NavigationMenuAdapter.ViewHolder> {
    /**
     * The caller's list is kept as is, not copied.
     */
    private final ArrayList<NavigationMenuItem> mDataset;
    private final MainActivity activity;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final ImageView icon;
        public final TextView title;

        public ViewHolder(View v) {
            super(v);

            rootView = v;
            icon = (ImageView) v.findViewById(R.id.navigationIcon);
            title = (TextView) v.findViewById(R.id.navigationTitle);
        }
    }

    public NavigationMenuAdapter(MainActivity activity, ArrayList<NavigationMenuItem> myDataset) {
        mDataset = myDataset;
        this.activity = activity;
    }

    @Override
    public NavigationMenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_navigation_menu_item, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final NavigationMenuItem item = mDataset.get(position);

        // item.icon is a drawable resource id.
        holder.icon.setImageResource(item.icon);
        holder.title.setText(item.title);

        // A new listener is set on every bind, so a recycled row always posts the item it
        // currently shows.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only subscribers registered on the default bus receive the event. If none is
                // registered, the tap has no effect.
                EventBus.getDefault().post(new MenuItemTappedEvent(item));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
