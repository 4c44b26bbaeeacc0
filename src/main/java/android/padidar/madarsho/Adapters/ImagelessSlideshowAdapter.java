package android.padidar.madarsho.Adapters;

import android.content.Context;
import android.padidar.madarsho.CustomComponents.FarsiTextView;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoSlideshowItem;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.support.v4.view.PagerAdapter;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of a slideshow without pictures: a title and a text each. Like SlideshowAdapter, the
 * items are kept in reverse order, so the pager's last page is the first slide.
 */
public class ImagelessSlideshowAdapter extends PagerAdapter {

    private final ArrayList<MadarshoSlideshowItem> mDataset = new ArrayList<>();
    Context context;
    LayoutInflater mLayoutInflater;
    int mFontsize;

    public ImagelessSlideshowAdapter(Context context, ArrayList<MadarshoSlideshowItem> mdataset) {

        // items are kept in reverse order
        for (int i = mdataset.size() - 1; i >= 0; i--) {
            this.mDataset.add(mdataset.get(i));
        }

        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);

        // Same stored font size as SlideshowAdapter: "null" means unset and keeps the layout's
        // size.
        String f = SharedPreferencesHelper.GetString(context, "f-parent", "fontsize", "null");
        if (!f.equals("null")) {
            mFontsize = (int) Float.parseFloat(f);
        }
    }

    @Override
    public int getCount() {
        return mDataset.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final MadarshoSlideshowItem slideshowItem = mDataset.get(position);

        View itemView = mLayoutInflater.inflate(R.layout.imageless_slideshow_item, container, false);

        FarsiTextView header = (FarsiTextView) itemView.findViewById(R.id.slideHeader);
        header.setHtmlText(slideshowItem.title);

        FarsiTextView text = (FarsiTextView) itemView.findViewById(R.id.slideText);
        if (mFontsize != 0) text.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontsize);
        text.setHtmlText(slideshowItem.text);
        // Links in the HTML open on tap.
        text.setMovementMethod(LinkMovementMethod.getInstance());

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
