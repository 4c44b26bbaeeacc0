/*
 * Feeds a ViewPager with slideshow pages. Each page is inflated from slideshow_item_2 and gets an
 * HTML title, an optional body and an image loaded through BitmapHelper. The constructor stores
 * the items in reverse and reads a saved font size once. instantiateItem builds and adds a page,
 * destroyItem removes it, and the page view itself is the pager's key.
 */
package android.padidar.madarsho.Adapters;

import android.app.Activity;
import android.content.Context;
import android.padidar.madarsho.CustomComponents.FarsiTextView2;
import android.padidar.madarsho.Dtos.SubDtos.ImageViewmodel;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoSlideshowItem;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.BitmapHelper;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.padidar.madarsho.Utility.TextLinker;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class SlideshowAdapter extends PagerAdapter {

    private ArrayList<MadarshoSlideshowItem> mDataset = new ArrayList<>();
    Activity context;
    LayoutInflater mLayoutInflater;
    int mFontsize;

    public SlideshowAdapter(Activity context, ArrayList<MadarshoSlideshowItem> mdataset) {

        // items are kept in reverse order
        for (int i = mdataset.size()-1; i >= 0; i--) {

            this.mDataset.add(mdataset.get(i));
        }

        this.context = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // The default "null" string marks an unset size and leaves mFontsize at 0. A saved "17.5"
        // becomes 17, because the int cast truncates the parsed float.
        String f =  SharedPreferencesHelper.GetString(context, "f-parent", "fontsize", "null");
        if(!f.equals("null")){
            mFontsize = (int)Float.parseFloat(f);
        }
    }

    @Override
    public int getCount() {
        return mDataset.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final MadarshoSlideshowItem slideshowItem = mDataset.get(position);

        View itemView = mLayoutInflater.inflate(R.layout.slideshow_item_2, container, false);

        FarsiTextView2 text = itemView.findViewById(R.id.header);
        text.setHtmlText(slideshowItem.title);

        FarsiTextView2 text2 = itemView.findViewById(R.id.text);
        // A size of zero keeps the layout's own text size.
        if(mFontsize != 0) text2.setTextSize(TypedValue.COMPLEX_UNIT_SP,  mFontsize);
        if(slideshowItem.text != null) {

            // Bodies containing "href" go through TextLinker with the activity, other bodies are
            // set as HTML, and a null body leaves the view as inflated.
            if(slideshowItem.text.contains("href")) {
                TextLinker.setTextViewHTML(context, text2, slideshowItem.text, null);
            }else {
                text2.setHtmlText(slideshowItem.text);
            }
        }

        // The same image is queued three times, differing only in the second argument, in the
        // order 2, 1, 0.
        final ArrayList<ImageViewmodel> imagesToLoad = new ArrayList<>();
        imagesToLoad.add(new ImageViewmodel(slideshowItem.image, 2));
        imagesToLoad.add(new ImageViewmodel(slideshowItem.image, 1));
        imagesToLoad.add(new ImageViewmodel(slideshowItem.image, 0));

        BitmapHelper.loadImage(context, ((ImageView) itemView.findViewById(R.id.image)), imagesToLoad, null, itemView.findViewById(R.id.progress), true);

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of slideshow_item_2 to be a LinearLayout; otherwise removing
        // a page throws ClassCastException.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
