/*
 * Lists Q&A categories, with alternating text colours by row. Tapping a category that has children
 * opens another QnaCategoryActivity, passing the children as JSON and the category name, so the
 * category tree is walked one screen per level. Tapping a category without children opens
 * QnaActivity with the whole category serialized as JSON. Gson turns the objects into strings that
 * Navigator passes as extras.
 */
package android.padidar.madarsho.Adapters;

import android.app.Activity;
import android.padidar.madarsho.Activities.QnaActivity;
import android.padidar.madarsho.Activities.QnaCategoryActivity;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.ColorHelper;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.ViewModels.QnaCategoryView;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

public class QnaCategoryAdapter extends RecyclerView.Adapter<QnaCategoryAdapter.ViewHolder>{
    private final ArrayList<QnaCategoryView> mDataset;
    private final Activity ctx;


    public QnaCategoryAdapter(Activity context, ArrayList<QnaCategoryView> myDataset) {
        mDataset = myDataset;
        ctx = context;
    }

    @Override
    public QnaCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
        // create a new view
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_qnacategory_items, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final QnaCategoryView item = mDataset.get(position);
        holder.text.setText(item.name);
        // Odd rows use ColorHelper's "700" shade and even rows lightPurple; e.g. position 3 gets
        // the 700 shade and position 4 lightPurple.
        if (position % 2 == 1)
            holder.text.setTextColor(ColorHelper.getMatColor(ctx, "700"));
        else
            holder.text.setTextColor(ContextCompat.getColor(ctx, R.color.lightPurple));


        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty children list makes the category a leaf.
                if (item.children != null && item.children.size() != 0) {
                    try {
                        // Keys and values are paired by index: "children" with the JSON list,
                        // "categoryName" with the name. Any exception is caught and printed, so a
                        // failed navigation leaves the user on this screen.
                        Navigator.ChangeActivitySlideMultipleArgs(ctx,
                                QnaCategoryActivity.class,
                                new String[]{"children", "categoryName"}, new String[]{new Gson().toJson(item.children), item.name},
                                false, true, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The leaf's full object, name included, is sent under the single key
                    // "selectedItem".
                    Navigator.ChangeActivitySlide(ctx, QnaActivity.class, "selectedItem", new Gson().toJson(item),
                            false, true, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the caller's list directly, since no copy is made.
        return mDataset.size();
    }

    // inner class to hold a reference to each item of RecyclerView
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public View rootView;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            // The root view, not just the text, receives taps.
            rootView = itemLayoutView.findViewById(R.id.root);
            text = (TextView)
                    itemLayoutView.findViewById(R.id.text);
        }
    }
}
