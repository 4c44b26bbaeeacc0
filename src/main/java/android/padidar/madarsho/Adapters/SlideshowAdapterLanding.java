/*
 * Feeds a pager slideshow of MadarshoMegaItem entries, held in the reverse of the order given.
 * Each page is inflated from slideshow_item and shows video, slideshow and new badges, a title,
 * and an image. For two particular source URL prefixes the image is loaded by Glide from a fixed
 * address; for all others BitmapHelper loads it. Tapping a page opens ContentDetailActivity with
 * the item, which carries the adapter's section.
 */
package android.padidar.madarsho.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.padidar.madarsho.Activities.ContentDetailActivity;
import android.padidar.madarsho.Dtos.SubDtos.ImageViewmodel;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoSection;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.BitmapHelper;
import android.padidar.madarsho.Utility.JadidChecker;
import android.padidar.madarsho.ViewModels.MadarshoMegaItem;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class SlideshowAdapterLanding extends PagerAdapter {
    /**
     * Section copied onto every item as its page is built, so the item sent to the detail screen
     * carries it.
     */
    MadarshoSection mSection;

    Activity context;
    LayoutInflater mLayoutInflater;
    /**
     * The adapter's own list, filled in reverse order; the caller's list object is not kept.
     */
    private ArrayList<MadarshoMegaItem> mDataset = new ArrayList<>();

    public SlideshowAdapterLanding(Activity context, ArrayList<MadarshoMegaItem> myDataset, MadarshoSection section) {
        // Walks the input from the end, so [A, B, C] becomes [C, B, A] and the last given item
        // shows as page 0.
        for (int i = myDataset.size() - 1; i >= 0; i--) {
            mDataset.add(myDataset.get(i));
        }
        this.context = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSection = section;
    }

    @Override
    public int getCount() {
        return mDataset.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check works because instantiateItem returns the inflated root view itself as
        // the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        final MadarshoMegaItem item = mDataset.get(position);
        // Sets the field on the same item object held in the list, each time this page is created.
        item.section = mSection;

        final View rootView = mLayoutInflater.inflate(R.layout.slideshow_item, container, false);

        if (item.isVideo())
            rootView.findViewById(R.id.videoImage).setVisibility(View.VISIBLE);
        else
            rootView.findViewById(R.id.videoImage).setVisibility(View.INVISIBLE);

        if (item.isSlideShow())
            rootView.findViewById(R.id.slideshowImage).setVisibility(View.VISIBLE);
        else
            rootView.findViewById(R.id.slideshowImage).setVisibility(View.INVISIBLE);

        // The new label uses GONE rather than INVISIBLE, so it gives up its layout space when
        // hidden, while the two badges above keep theirs.
        if (JadidChecker.isJadid(item.id)) {
            rootView.findViewById(R.id.newText).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.newText).setVisibility(View.GONE);
        }

        TextView header = (TextView) rootView.findViewById(R.id.header);
        header.setText(item.title);

        ArrayList<ImageViewmodel> imgList = new ArrayList<>();
        // Only the first image is used; the item must have at least one image or get(0) throws.
        imgList.add(new ImageViewmodel(item.images.get(0).url, 2));

        // For this prefix and the next, Glide loads a fixed replacement image and BitmapHelper is
        // bypassed. These branches therefore style the header and hide the progress view
        // themselves.
        if (item.images.get(0).url.startsWith("https://content.example/sites/default/files/004")) {
            Glide.with(context).load("http://203.0.113.10:8166/images/image4.webp").into((ImageView) rootView.findViewById(R.id.image));
            ((TextView) rootView.findViewById(R.id.header)).setTextColor(Color.WHITE);
            ((TextView) rootView.findViewById(R.id.header)).setShadowLayer(2, 2, 2, Color.BLACK);
            rootView.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
        } else if (item.images.get(0).url.startsWith("https://content.example/sites/default/files/003-jpg")) {
            Glide.with(context).load("http://203.0.113.10:8166/images/comp3.jpg").into((ImageView) rootView.findViewById(R.id.image));
            ((TextView) rootView.findViewById(R.id.header)).setTextColor(Color.WHITE);
            ((TextView) rootView.findViewById(R.id.header)).setShadowLayer(2, 2, 2, Color.BLACK);
            rootView.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
        } else {
            // BitmapHelper gets the progress view and a receiver. The header turns white with a
            // black shadow only after a successful load; a failure leaves the header's default
            // colors.
            BitmapHelper.loadImage(context, (ImageView) rootView.findViewById(R.id.image), imgList, null, rootView.findViewById(R.id.progress), false, new IRemoteDataReceiver() {

                @Override
                public boolean isIrrelevant() {
                    return false;
                }

                @Override
                public void OnSuccess(Object data) {
                    ((TextView) rootView.findViewById(R.id.header)).setTextColor(Color.WHITE);
                    ((TextView) rootView.findViewById(R.id.header)).setShadowLayer(2, 2, 2, Color.BLACK);

                }

                @Override
                public void OnFailure(Object data, String errorMessage) {

                }
            });
        }

        // A new listener per page, capturing this page's item and root view.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, ContentDetailActivity.class);
                // The whole item, including the section set above, goes into the "content" extra.
                i.putExtra("content", item);
                Pair<View, String> p1 = Pair.create(rootView.findViewById(R.id.image), "imageTransition");
                Pair<View, String> p2 = Pair.create(rootView.findViewById(R.id.header), "textTransition");
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(context, p1, p2);
                context.startActivity(i);
            }
        });

        container.addView(rootView);
        return rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added; the cast expects the layout's root to be a
        // FrameLayout.
        container.removeView((FrameLayout) object);
    }
}
