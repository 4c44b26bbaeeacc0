/*
 * Builds a RecyclerView list of content sections, giving each position one of four row layouts: a
 * titled row of articles, an auto-rolling slideshow, a larger titled row with previous and next
 * buttons, or a social-media footer. The constructor appends an empty section so the last position
 * is the footer. getItemViewType maps each section's type to a layout id, which onCreateViewHolder
 * inflates and onBindViewHolder fills. Article rows hand their items to MadarshoArticleAdapter and
 * split them over two nested lists when asked. Slideshow rolling runs on delayed Handler posts and
 * a static flag shared by every instance of this adapter.
 */
package android.padidar.madarsho.Adapters;

import android.app.Activity;
import android.os.Handler;
import android.padidar.madarsho.Activities.CategoryActivity;
import android.padidar.madarsho.Activities.CategoryUnloadedActivity;
import android.padidar.madarsho.CustomComponents.RtlGridLayoutManager;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoSection;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.IntentHelper;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.padidar.madarsho.ViewModels.MadarshoMegaItem;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;

import java.util.ArrayList;

public class SectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Keeps the caller's list itself rather than a copy, so the empty footer section added in the
     * constructor also appears in that list.
     */
    private final ArrayList<MadarshoSection> mDataset;
    private final Activity ctx;
    private long wantedTabId;
    /**
     * Static, so it is shared by every adapter instance. It starts true and is set false when a
     * slideshow row detaches or a roll reaches the first page. Nothing in this class sets it back
     * to true.
     */
    private static boolean shouldRoll = true;
    /**
     * When true, normal section rows show their items in a three-column grid with no "all" link
     * and no second row; big section rows ignore it.
     */
    private boolean isAGrid = false;

    public SectionsAdapter(Activity ctx, ArrayList<MadarshoSection> madarshoSections, long wantedTabId, boolean isAGrid) {
        this.mDataset = madarshoSections;
        // The appended empty section is the footer slot, since getItemViewType treats the last
        // position as the footer whatever it holds: 4 sections yield 5 rows. An unmodifiable list
        // would make this add throw.
        this.mDataset.add(new MadarshoSection());
        this.wantedTabId = wantedTabId;
        this.ctx = ctx;
        this.isAGrid = isAGrid;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View types 0 to 3 come only from getItemViewType; any other value throws.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_sections, parent, false);

            return new ViewHolder(v);
        }

        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_sections_slideshow, parent, false);

            return new SlideshowViewHolder(v);
        }

        if (viewType == 2) {
            // When the build has no social media, the footer slot becomes a bare empty View, so
            // the list still ends with a row that shows nothing.
            if(MyBuildManager.hasSocialMedia()) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_last_one, parent, false);

                // The preference string is parsed with Boolean.valueOf, so only "true" in any
                // letter case counts; a missing value defaults to "false".
                return new PromotionViewHolder(v, Boolean.valueOf(SharedPreferencesHelper.GetString(ctx, "parent", "MadarshoChangesisForeignPromoted", "false")));
            }else {
                return new EmptyViewHolder(new View(ctx));
            }
        }

        if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_sections_big, parent, false);

            return new BigSectionViewHolder(v);
        }else {
            throw new RuntimeException("invalid viewtype");
        }
    }

    @Override
    public int getItemViewType(int position) {

        // The footer check runs first, so the appended empty section never reaches the type tests.
        // Section type 3 maps to the slideshow layout (1) and section type 2 to the big row (3);
        // any other type, such as 0 or 1, gets the plain row (0).
        if (position == mDataset.size() - 1) {
            return 2;
        }

        if(mDataset.get(position).type == 3){
            return 1;
        }
        if(mDataset.get(position).type == 2){
            return 3;
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Each branch keys on the holder's class, so an EmptyViewHolder footer matches no test and
        // is left unbound.
        final MadarshoSection section = mDataset.get(position);

        if (holder instanceof ViewHolder) {

            final ViewHolder viewHolder = ((ViewHolder) holder);

            // An empty or null name uses INVISIBLE rather than GONE, so the title still takes up
            // its space in the header.
            if (TextUtils.isEmpty(section.name)) {
                viewHolder.textView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.textView.setVisibility(View.VISIBLE);
                viewHolder.textView.setText(section.name);
            }

            // Names longer than 18 characters hide the "all" link, and grid mode always hides it.
            // A null name counts as short.
            if ((section.name != null && section.name.length() > 18) || isAGrid) {
                viewHolder.allText.setVisibility(View.GONE);
            } else {
                viewHolder.allText.setVisibility(View.VISIBLE);
            }

            // The "all" link only forwards to the title's click, so both open the same screen and
            // the navigation logic lives in one listener.
            viewHolder.allText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.textView.performClick();
                }
            });

            viewHolder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // A tabId of 0 opens CategoryUnloadedActivity with a JSON copy holding only
                    // the category id, name and tabId, so the section's contents are not
                    // serialized. Any other tabId opens CategoryActivity with the tab id and name
                    // as strings, and a null name becomes the text "null".
                    if(section.tabId == 0){
                        MadarshoSection cloneforUnloadedCategory = new MadarshoSection();
                        cloneforUnloadedCategory.drupalCategoryId = section.drupalCategoryId;
                        cloneforUnloadedCategory.name = section.name;
                        cloneforUnloadedCategory.tabId = section.tabId;


                        Navigator.ChangeActivitySlide(ctx, CategoryUnloadedActivity.class, "section", new Gson().toJson(cloneforUnloadedCategory), false, true, false);

                    }else {
                        Navigator.ChangeActivitySlideMultipleArgs(ctx, CategoryActivity.class,
                                new String[]{"wantedTabId", "selectedSectionName"},
                                new String[]{String.valueOf(section.tabId), String.valueOf(section.name)}, false, false, true);
                    }
                }
            });

            // Grid mode uses a three-column RtlGridLayoutManager and hides the second list.
            if (isAGrid) {
                viewHolder.recycler2.setVisibility(View.GONE);
                viewHolder.recycler.setLayoutManager(new RtlGridLayoutManager(ctx, 3));
                viewHolder.recycler.setAdapter(new MadarshoArticleAdapter(ctx, section.contents, section, null, true, false));
            } else {
                // This horizontal list has reverseLayout set to true, unlike the big rows below,
                // which pass false.
                viewHolder.recycler.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, true));
                // Two rows are used only when asked for and there are more than five items.
                // Otherwise every item goes in a single row.
                if (section.rows == 2 && section.contents.size() > 5) {
                    ArrayList<MadarshoMegaItem> layout1contents = new ArrayList<>();
                    ArrayList<MadarshoMegaItem> layout2contents = new ArrayList<>();

                    // Items alternate between the two rows by position. With 7 items, indices 0,
                    // 2, 4 and 6 go to the first row and 1, 3 and 5 to the second, so the first
                    // row holds one more item when the count is odd.
                    int index = 0;
                    for (MadarshoMegaItem m :
                            section.contents) {
                        if (index++ % 2 == 0) {
                            layout1contents.add(m);
                        } else {
                            layout2contents.add(m);
                        }
                    }

                    // The second list is shown here and hidden in the other branches because
                    // holders are reused; a recycled holder would otherwise keep the visibility it
                    // had for its previous section.
                    viewHolder.recycler2.setVisibility(View.VISIBLE);
                    viewHolder.recycler2.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, true));
                    viewHolder.recycler.setAdapter(new MadarshoArticleAdapter(ctx, layout1contents, section, null));
                    viewHolder.recycler2.setAdapter(new MadarshoArticleAdapter(ctx, layout2contents, section, null));
                } else {
                    viewHolder.recycler2.setVisibility(View.GONE);
                    viewHolder.recycler.setAdapter(new MadarshoArticleAdapter(ctx, section.contents, section, null));
                }
            }
        }else if(holder instanceof SlideshowViewHolder){
            final SlideshowViewHolder slideshowHolder = ((SlideshowViewHolder) holder);

            // The pager starts on the last page, and rollTheSlideshow gets that same last index so
            // it can jump back to it when the roll ends.
            SlideshowAdapterLanding myAdapter = new SlideshowAdapterLanding(ctx, section.contents, section);
            slideshowHolder.viewPager.setAdapter(myAdapter);

            slideshowHolder.viewPager.setCurrentItem(section.contents.size() - 1);


            // With one item or none the indicator is hidden; with more it is styled and bound to
            // the pager so it follows page changes.
            if (section.contents.size() > 1) {
                slideshowHolder.pageIndicatorView.setUnselectedColor(ContextCompat.getColor(ctx, R.color.grey));
                slideshowHolder.pageIndicatorView.setSelectedColor(ContextCompat.getColor(ctx, R.color.contentprimary));
                slideshowHolder.pageIndicatorView.setAnimationType(AnimationType.SLIDE);
                slideshowHolder.pageIndicatorView.setInteractiveAnimation(true);
                slideshowHolder.pageIndicatorView.setRadius(ctx.getResources().getDimension(R.dimen.indicator_width));
                slideshowHolder.pageIndicatorView.setViewPager(slideshowHolder.viewPager);
            }else {
                slideshowHolder.pageIndicatorView.setVisibility(View.GONE);
            }

            // Each bind starts a new roll while the shared flag is still true. With 3 items the
            // pager shows page 2, then page 1 after 5 s and page 0 after 10 s; at 15 s it jumps
            // back to page 2 and the flag is cleared.
            rollTheSlideshow(slideshowHolder.viewPager, section.contents.size() - 1);

        }else if(holder instanceof BigSectionViewHolder){
            final BigSectionViewHolder bigSectionViewHolder = ((BigSectionViewHolder) holder);

            if (TextUtils.isEmpty(section.name)) {
                bigSectionViewHolder.textView.setVisibility(View.INVISIBLE);
            } else {
                bigSectionViewHolder.textView.setVisibility(View.VISIBLE);
                bigSectionViewHolder.textView.setText(section.name);
            }

            // Unlike the normal row, grid mode is not checked here, so only a name longer than 18
            // characters hides the link.
            if (section.name != null && section.name.length() > 18) {
                bigSectionViewHolder.allText.setVisibility(View.GONE);
            } else {
                bigSectionViewHolder.allText.setVisibility(View.VISIBLE);
            }

            bigSectionViewHolder.allText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bigSectionViewHolder.textView.performClick();
                }
            });

            bigSectionViewHolder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if(section.tabId == 0){
                        MadarshoSection cloneforUnloadedCategory = new MadarshoSection();
                        cloneforUnloadedCategory.drupalCategoryId = section.drupalCategoryId;
                        cloneforUnloadedCategory.name = section.name;
                        cloneforUnloadedCategory.tabId = section.tabId;


                        Navigator.ChangeActivitySlide(ctx, CategoryUnloadedActivity.class, "section", new Gson().toJson(cloneforUnloadedCategory), false, true, false);

                    }else {
                        Navigator.ChangeActivitySlideMultipleArgs(ctx, CategoryActivity.class,
                                new String[]{"wantedTabId", "selectedSectionName"},
                                new String[]{String.valueOf(section.tabId), String.valueOf(section.name)}, false, false, true);
                    }
                }
            });

            // Big rows use a non-reversed horizontal layout. The same alternating two-row split
            // applies when rows is 2 and there are more than five items.
            bigSectionViewHolder.recycler.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
            if (section.rows == 2 && section.contents.size() > 5) {
                ArrayList<MadarshoMegaItem> layout1contents = new ArrayList<>();
                ArrayList<MadarshoMegaItem> layout2contents = new ArrayList<>();

                int index = 0;
                for (MadarshoMegaItem m :
                        section.contents) {
                    if (index++ % 2 == 0) {
                        layout1contents.add(m);
                    } else {
                        layout2contents.add(m);
                    }
                }

                bigSectionViewHolder.recycler2.setVisibility(View.VISIBLE);
                bigSectionViewHolder.recycler2.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
                bigSectionViewHolder.recycler.setAdapter(new MadarshoArticleAdapter(ctx, layout1contents, section, null));
                bigSectionViewHolder.recycler2.setAdapter(new MadarshoArticleAdapter(ctx, layout2contents, section, null));
            } else {
                bigSectionViewHolder.recycler2.setVisibility(View.GONE);
                bigSectionViewHolder.recycler.setAdapter(new MadarshoArticleAdapter(ctx, section.contents, section, null));
            }



            // Both buttons scroll only the first list; in two-row mode the second list does not
            // move.
            bigSectionViewHolder.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int positionToGoTo;

                    LinearLayoutManager layoutManager
                            = ((LinearLayoutManager) bigSectionViewHolder.recycler.getLayoutManager());
                    // This moves one past the first visible item. Once that would run past the
                    // row's item count, it wraps back to the start.
                    positionToGoTo = layoutManager.findFirstVisibleItemPosition() + 1;

                    if(positionToGoTo < layoutManager.getItemCount()) {

                        bigSectionViewHolder.recycler.getLayoutManager().smoothScrollToPosition(bigSectionViewHolder.recycler, null, positionToGoTo);

                    }else {
                        bigSectionViewHolder.recycler.getLayoutManager().smoothScrollToPosition(bigSectionViewHolder.recycler, null, 0);
                    }
                }
            });

        bigSectionViewHolder.prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int positionToGoTo;

                // The target is one before the first visible item and is not range-checked here.
                // If getting the layout manager or scrolling throws, the catch scrolls to the
                // index of the last item in section.contents instead.
                try {
                    LinearLayoutManager layoutManager
                            = ((LinearLayoutManager) bigSectionViewHolder.recycler.getLayoutManager());
                    positionToGoTo = layoutManager.findFirstVisibleItemPosition() - 1;

                    bigSectionViewHolder.recycler.getLayoutManager().smoothScrollToPosition(bigSectionViewHolder.recycler, null, positionToGoTo);


                } catch (Exception e){
                    positionToGoTo = section.contents.size()-1;

                    bigSectionViewHolder.recycler.getLayoutManager().smoothScrollToPosition(bigSectionViewHolder.recycler, null, positionToGoTo);
                }
                }
            });



        } else if (holder instanceof PromotionViewHolder) {

            PromotionViewHolder promotionHolder = ((PromotionViewHolder) holder);

            // Each footer button passes the activity to an IntentHelper call, and these listeners
            // are set again on every bind of the footer.
            promotionHolder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentHelper.shareApp(ctx);
                }
            });
            promotionHolder.aparat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentHelper.goToAparat(ctx);
                }
            });
            promotionHolder.telegram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentHelper.goToTelegram(ctx);
                }
            });
            promotionHolder.instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentHelper.goToInstagram(ctx);
                }
            });
            promotionHolder.youtube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentHelper.goToYoutube(ctx);
                }
            });

        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {

        // Detaching any slideshow row clears the static flag for every instance. A post already
        // queued still runs once and moves one page, but its call back into rollTheSlideshow then
        // returns at once, which ends the chain.
        if(holder instanceof SlideshowViewHolder){
            shouldRoll = false;
        }
    }

    /**
     * Schedules one step 5000 ms ahead on a Handler for the calling thread's looper. Each step
     * moves the pager back one page and schedules the next step. Finding page 0 jumps the pager to
     * size and clears the shared flag.
     */
    private void rollTheSlideshow(final ViewPager viewPager, final int size) {

        if(!shouldRoll) return;

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                    try {
                        if (ctx != null) {
                            rollTheSlideshow(viewPager, size);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    viewPager.setCurrentItem(size);
                    shouldRoll = false;
                }
            }
        }, 5000);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class SlideshowViewHolder extends RecyclerView.ViewHolder {
        public final ViewPager viewPager;
        public PageIndicatorView pageIndicatorView;

        public SlideshowViewHolder(View itemView) {
            super(itemView);
            viewPager = itemView.findViewById(R.id.viewPager);
            pageIndicatorView = itemView.findViewById(R.id.pageIndicatorView);
        }
    }

    /**
     * Wraps the bare View used as the footer when the build has no social media; onBindViewHolder
     * binds nothing to it.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Holds the views of a normal section row: the title, the "all" link and two nested lists,
     * where the second list is used only for the two-row split.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        public final TextView allText;
        public final RecyclerView recycler;
        public final RecyclerView recycler2;

        public ViewHolder(View itemView) {

            super(itemView);
            textView = itemView.findViewById(R.id.text);
            allText = itemView.findViewById(R.id.allText);
            recycler = itemView.findViewById(R.id.recycler);
            recycler2 = itemView.findViewById(R.id.recycler2);
        }
    }

    /**
     * allText is held as a plain View because only its click and visibility are used.
     */
    public static class BigSectionViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        public final View allText;
        public final View nextButton;
        public final View prevButton;
        public final RecyclerView recycler;
        public final RecyclerView recycler2;

        public BigSectionViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
            recycler = itemView.findViewById(R.id.recycler);
            recycler2 = itemView.findViewById(R.id.recycler2);
            nextButton = itemView.findViewById(R.id.nextButton);
            prevButton = itemView.findViewById(R.id.prevButton);
            allText = itemView.findViewById(R.id.allText);
        }
    }

    public static class PromotionViewHolder extends RecyclerView.ViewHolder {
        public View youtube;
        public View share;
        public View aparat;
        public View instagram;
        public View telegram;

        /**
         * With this constructor the YouTube button keeps the visibility its layout gives it.
         */
        public PromotionViewHolder(View itemView) {

            this(itemView, false);
        }

        public PromotionViewHolder(View itemView, boolean foreignPromotedForThisPadidarID) {

            super(itemView);
            share = itemView.findViewById(R.id.share);
            aparat = itemView.findViewById(R.id.aparat);
            instagram = itemView.findViewById(R.id.instagram);
            telegram = itemView.findViewById(R.id.telegram);
            youtube = itemView.findViewById(R.id.youtube);

            Log.d("foreignPromo2", String.valueOf(foreignPromotedForThisPadidarID));

            // Only a true flag changes the YouTube button, setting it VISIBLE; a false flag leaves
            // the layout's visibility in place.
            if(foreignPromotedForThisPadidarID){
                youtube.setVisibility(View.VISIBLE);
            }
        }
    }
}
