/*
 * Lists the content items and section headers of one section in a RecyclerView, choosing a header,
 * big-card or small-card layout for each row. Section items get a header row that posts a
 * GoToSectionEvent on the default EventBus when tapped. Other items open ContentDetailActivity
 * with the item attached as an extra. Card binding marks new items through JadidChecker, picks an
 * image source, and shows a video or slideshow badge by content type. addMoreItems appends further
 * items while skipping ids already present.
 */
package android.padidar.madarsho.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.padidar.madarsho.Activities.ContentDetailActivity;
import android.padidar.madarsho.Dtos.SubDtos.ImageViewmodel;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoSection;
import android.padidar.madarsho.Events.GoToSectionEvent;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.BitmapHelper;
import android.padidar.madarsho.Utility.JadidChecker;
import android.padidar.madarsho.ViewModels.MadarshoMegaItem;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MadarshoArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<MadarshoMegaItem> mDataset;
    private final Activity activity;
    /**
     * Picks big or small cards for all non-section rows. It comes from isSmall or from
     * section.type, depending on the constructor.
     */
    private boolean isBig;
    /**
     * Fallback section written into items whose own section is null or has drupalCategoryId 0.
     */
    private MadarshoSection section;
    private RecyclerView parentRecyclerView;
    /**
     * When true, each detail intent gets a hideHome extra of "true". The four-argument constructor
     * leaves it false.
     */
    private boolean shouldHideHome;

    /**
     * Appends each item whose id is not yet in the list, including ids added earlier in the same
     * call, and returns the id of the last one appended, or 0 if none were new. With existing ids
     * 5 and 6 and input 6, 7, 7, one 7 is added and 7 is returned. The adapter is not notified
     * here, so the caller must do that.
     */
    public long addMoreItems(ArrayList<MadarshoMegaItem> megaItems) {
        long lastId = 0;
        boolean doesexist;
        for (MadarshoMegaItem item : megaItems) {
            doesexist = false;
            for(MadarshoMegaItem currentItem : mDataset){
                if(currentItem.id==item.id){
                    doesexist = true;
                    break;
                }
            }

                if(!doesexist){
                    mDataset.add(item);
                    lastId = item.id;
                }

        }

        return lastId;
    }

    /**
     * Copies every item except one whose id equals can_be_ignored. A null id is replaced by -1366,
     * so only an item with exactly that id would be dropped.
     */
    public MadarshoArticleAdapter(Activity activity, ArrayList<MadarshoMegaItem> items, MadarshoSection section, Long can_be_ignored, boolean isSmall, boolean shouldHideHome) {
        if (can_be_ignored == null)
            can_be_ignored = -1366L;
        mDataset = new ArrayList<>();
        for (MadarshoMegaItem megaItem : items) {
            if (megaItem.id != can_be_ignored)
                mDataset.add(megaItem);
        }
        this.activity = activity;
        this.isBig = !isSmall;
        this.section = section;
        this.shouldHideHome = shouldHideHome;
    }

    /**
     * Filters the same way as the other constructor. Card size follows section.type, where 2 gives
     * big cards, so section must not be null here.
     */
    public MadarshoArticleAdapter(Activity activity, ArrayList<MadarshoMegaItem> items, MadarshoSection section, Long can_be_ignored) {
        if (can_be_ignored == null)
            can_be_ignored = -1366L;
        mDataset = new ArrayList<>();
        for (MadarshoMegaItem megaItem : items) {
            if (megaItem.id != can_be_ignored)
                mDataset.add(megaItem);
        }
        this.activity = activity;
        this.isBig = section.type == 2;
        this.section = section;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;
        // Type 1 always becomes a header row, whatever isBig says.
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_content_section, parent, false);

            holder = new SectionsViewHolder(v);
        } else if (isBig) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_content_items_big, parent, false);

            holder = new BigItemsViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_content_items, parent, false);

            holder = new SmallItemsViewHolder(v);
        }

        return holder;
    }


    @Override
    public int getItemViewType(int position) {

        // Section items map to type 1 and everything else to 0, matching the branches in
        // onCreateViewHolder.
        return mDataset.get(position).isSection() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
        final MadarshoMegaItem megaItem = mDataset.get(i);
        // The fallback is written into the item object itself, so it remains for later binds and
        // travels in the intent extra.
        if (megaItem.section == null || megaItem.section.drupalCategoryId == 0)
            megaItem.section = section;
        // The intent is built on every bind before the holder type is checked, so it carries the
        // item as it stands at this point.
        final Intent intent = new Intent(activity, ContentDetailActivity.class);
        intent.putExtra("content", megaItem);
        if (shouldHideHome)
            intent.putExtra("hideHome", "true");
        boolean slide3webp = false;
        boolean slideFilesjpg = false;

        // Scans image urls for two fixed prefixes. The first url matching either prefix stops the
        // scan, so at most one flag is set.
        if (megaItem.images != null) {
            for (ImageViewmodel viewmodel : megaItem.images) {
                if (viewmodel.url != null && viewmodel.url.startsWith("https://content.example/sites/default/files/004")) {
                    slide3webp = true;
                    break;
                } else if (viewmodel.url != null && viewmodel.url.startsWith("https://content.example/sites/default/files/003-jpg")) {
                    slideFilesjpg = true;
                    break;
                }
            }
        }


        if (holder instanceof SmallItemsViewHolder) {
            final SmallItemsViewHolder smallItemsViewHolder = (SmallItemsViewHolder) holder;
            // A title containing a certain fixed word gets one trailing space on the item itself.
            // The endsWith check stops repeated binds from adding more spaces.
            if (megaItem.title.contains("\u0686\u0647\u0644\u0645") && !megaItem.title.endsWith(" ")) {
                megaItem.title += " ";
            }
            // INVISIBLE rather than GONE keeps the badge's space in the card layout.
            if (JadidChecker.isJadid(megaItem.id)) {
                smallItemsViewHolder.newText.setVisibility(View.VISIBLE);
            } else
                smallItemsViewHolder.newText.setVisibility(View.INVISIBLE);

            // The first prefix flag wins, then the second, and only then does BitmapHelper load
            // the item's own images.
            if (slide3webp) {
                Glide.with(activity).load("http://203.0.113.10:8166/images/image4.webp").into(smallItemsViewHolder.imageView);

            } else {
                if (slideFilesjpg) {
                    Glide.with(activity).load("http://203.0.113.10:8166/images/comp3.jpg").into(smallItemsViewHolder.imageView);
                } else {
                    BitmapHelper.loadImage(activity, smallItemsViewHolder.imageView, megaItem.images, null, null, true, isBig);
                }
            }


            smallItemsViewHolder.textView.setText(megaItem.title);
            // Only videos show the video badge and only slideshows show the slideshow badge; the
            // other known types hide both. An item of none of these types keeps whatever a
            // recycled holder last showed.
            if (megaItem.isArticle()) {
                smallItemsViewHolder.videoImage.setVisibility(View.INVISIBLE);
                smallItemsViewHolder.slideImageView.setVisibility(View.INVISIBLE);
            } else if (megaItem.isVideo()) {
                smallItemsViewHolder.videoImage.setVisibility(View.VISIBLE);
                smallItemsViewHolder.slideImageView.setVisibility(View.INVISIBLE);
            } else if (megaItem.isSlideShow()) {
                smallItemsViewHolder.videoImage.setVisibility(View.INVISIBLE);
                smallItemsViewHolder.slideImageView.setVisibility(View.VISIBLE);
            } else if (megaItem.isImagelessSlideShow()) {
                smallItemsViewHolder.videoImage.setVisibility(View.INVISIBLE);
                smallItemsViewHolder.slideImageView.setVisibility(View.INVISIBLE);
            } else if (megaItem.isQandA()) {
                smallItemsViewHolder.videoImage.setVisibility(View.INVISIBLE);
                smallItemsViewHolder.slideImageView.setVisibility(View.INVISIBLE);
            }

            // The listener uses the intent built for this bind, so it opens the item that was
            // bound.
            smallItemsViewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Pair<View, String> pair1 = Pair.create((View) smallItemsViewHolder.imageView, "imageTransition");
                    Pair<View, String> pair2 = Pair.create((View) smallItemsViewHolder.textView, "textTransition");

                    ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pair1,
                            pair2);
                    activity.startActivity(intent);
                }
            });

        } else if (holder instanceof BigItemsViewHolder) {
            final BigItemsViewHolder bigItemsViewHolder = (BigItemsViewHolder) holder;
            if (JadidChecker.isJadid(megaItem.id)) {
                bigItemsViewHolder.newText.setVisibility(View.VISIBLE);
            } else
                bigItemsViewHolder.newText.setVisibility(View.INVISIBLE);

            // Big cards check only the first prefix. An image with the second prefix goes through
            // BitmapHelper like any other.
            if (slide3webp)
                Glide.with(activity).load("http://203.0.113.10:8166/images/image4.webp").into(bigItemsViewHolder.imageView);
            else
                BitmapHelper.loadImage(activity, bigItemsViewHolder.imageView, megaItem.images, null, null, true, isBig);

            bigItemsViewHolder.textView.setText(megaItem.title);
            if (megaItem.isArticle()) {
                bigItemsViewHolder.videoImage.setVisibility(View.INVISIBLE);
                bigItemsViewHolder.slideImageView.setVisibility(View.INVISIBLE);
            } else if (megaItem.isVideo()) {
                bigItemsViewHolder.videoImage.setVisibility(View.VISIBLE);
                bigItemsViewHolder.slideImageView.setVisibility(View.INVISIBLE);
            } else if (megaItem.isSlideShow()) {
                bigItemsViewHolder.videoImage.setVisibility(View.INVISIBLE);
                bigItemsViewHolder.slideImageView.setVisibility(View.VISIBLE);
            } else if (megaItem.isImagelessSlideShow()) {
                bigItemsViewHolder.videoImage.setVisibility(View.INVISIBLE);
                bigItemsViewHolder.slideImageView.setVisibility(View.INVISIBLE);
            } else if (megaItem.isQandA()) {
                bigItemsViewHolder.videoImage.setVisibility(View.INVISIBLE);
                bigItemsViewHolder.slideImageView.setVisibility(View.INVISIBLE);
            }
            bigItemsViewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Pair<View, String> pair1 = Pair.create((View) bigItemsViewHolder.imageView, "imageTransition");
                    Pair<View, String> pair2 = Pair.create((View) bigItemsViewHolder.textView, "textTransition");

                    ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pair1,
                            pair2);
                    activity.startActivity(intent);
                }
            });
        } else if (holder instanceof SectionsViewHolder) {
            SectionsViewHolder sectionHolder = (SectionsViewHolder) holder;
            // A header whose text is "-1" gets the darker accent and an immediate click. Other
            // headers get the lighter accent, with the click delayed until the ripple ends.
            if (megaItem.text.equals("-1")) {
                sectionHolder.textView.setTextColor(ContextCompat.getColor(activity, R.color.contentprimaryaccentDark));
                sectionHolder.root.setRippleDelayClick(false);
            } else {
                sectionHolder.textView.setTextColor(ContextCompat.getColor(activity, R.color.contentprimaryaccent));
                sectionHolder.root.setRippleDelayClick(true);
            }
            sectionHolder.textView.setText(megaItem.title);
            sectionHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new MadarshoSection is built from the tapped item, and the event carries
                    // that section together with the item's text.
                    MadarshoSection section = new MadarshoSection(megaItem);
                    EventBus.getDefault().post(new GoToSectionEvent(megaItem.text, section));
                }
            });


        }
    }


    @Override
    public int getItemCount() {
        return (mDataset.size());
    }

    /**
     * Holder for small cards. Big cards read the same view ids from another layout.
     */
    public static class SmallItemsViewHolder extends RecyclerView.ViewHolder {

        public final View root;
        public final ImageView imageView;
        public final ImageView slideImageView;

        public final View videoImage;

        public final TextView textView;
        public final View newText;

        public SmallItemsViewHolder(View v) {
            super(v);

            root = v.findViewById(R.id.root);
            imageView = (ImageView) v.findViewById(R.id.image);
            slideImageView = (ImageView) v.findViewById(R.id.slideshowImage);

            videoImage = v.findViewById(R.id.videoImage);
            textView = (TextView) v.findViewById(R.id.text);
            newText = v.findViewById(R.id.newText);
        }
    }

    public static class BigItemsViewHolder extends RecyclerView.ViewHolder {

        public final View root;
        public final ImageView imageView;
        public final ImageView slideImageView;
        public final View videoImage;
        public final TextView textView;
        public final View newText;

        public BigItemsViewHolder(View v) {
            super(v);
            root = v.findViewById(R.id.root);
            imageView = (ImageView) v.findViewById(R.id.image);
            slideImageView = (ImageView) v.findViewById(R.id.slideshowImage);

            videoImage = v.findViewById(R.id.videoImage);
            textView = (TextView) v.findViewById(R.id.text);
            newText = v.findViewById(R.id.newText);
        }
    }

    /**
     * root is a MaterialRippleLayout so that binding can switch its click delay per header.
     */
    public static class SectionsViewHolder extends RecyclerView.ViewHolder {

        public MaterialRippleLayout root;
        public TextView textView;

        public SectionsViewHolder(View v) {
            super(v);

            root = (MaterialRippleLayout) v.findViewById(R.id.root);
            textView = (TextView) v.findViewById(R.id.text);
        }
    }
}
