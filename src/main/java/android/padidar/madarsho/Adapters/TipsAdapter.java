/*
 * Lists tip contents in a RecyclerView, wrapping each with a flag that says whether its id appears
 * in PageState's seen-tip ids, then sorting by that wrapper's own ordering. Binding shows the
 * tip's HTML without paragraph tags or link underlines. It colors an indicator grey for seen tips
 * and pink for unseen ones. When MyBuildManager reports a web page, a tap opens the tip's first
 * link in WebActivity. getTips maps a range of adapter positions back to tip ids.
 */
package android.padidar.madarsho.Adapters;

import android.app.Activity;
import android.graphics.Color;
import android.padidar.madarsho.Activities.WebActivity;
import android.padidar.madarsho.CustomComponents.FarsiTextView;
import android.padidar.madarsho.CustomComponents.URLSpanNoUnderline;
import android.padidar.madarsho.Dtos.SubDtos.Content;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.PageState;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.ViewModels.SeenOrNotContent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class TipsAdapter extends RecyclerView.Adapter<TipsAdapter.ViewHolder> {
    private final ArrayList<SeenOrNotContent> mDataset = new ArrayList<>();
    private final Activity ctx;

    /**
     * A null list leaves the adapter empty; a null seen-tips list marks every tip unseen.
     */
    public TipsAdapter(Activity context, ArrayList<Content> mData) {
        if (mData != null) {
            for (Content c : mData) {
                boolean found = false;
                if (PageState.getInstance().getSeenTips() != null) {
                    for (long t : PageState.getInstance().getSeenTips()) {
                        if (c.id == t) {
                            found = true;
                            break;
                        }
                    }
                }
                mDataset.add(new SeenOrNotContent(c, found));
            }
            // Sorting uses SeenOrNotContent's compareTo, so positions can differ from the order of
            // mData.
            Collections.sort(mDataset);
        }
        ctx = context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final View indicator;
        public final FarsiTextView textView;

        public ViewHolder(View v) {
            super(v);
            root = v.findViewById(R.id.root);
            indicator = v.findViewById(R.id.indicator);
            textView = (FarsiTextView) v.findViewById(R.id.textView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_purple_tips_items, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final SeenOrNotContent tip = mDataset.get(position);
        // Extracts the first href value. With text <p><a href="x">y</a></p>, cutting after the
        // 8-character marker leaves x">y</a></p>, and trimming at the next quote gives x. Text
        // without a link resets the URL to null.
        if (tip.text == null || tip.text.indexOf("a href=\"") == -1) {
            tip.url = null;
        } else {
            tip.url = tip.text.substring(tip.text.indexOf("a href=\"") + 8);
            tip.url = tip.url.substring(0, tip.url.indexOf("\""));
        }

        if (tip.text != null) {
            // stripUnderlines reads the view's current text, so it has to run after setHtmlText.
            holder.textView.setHtmlText(tip.text.replace("<p>", "").replace("</p>", ""));
            holder.textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            stripUnderlines(holder.textView);
        }

        if (tip.isSeen) {
            holder.indicator.setBackgroundColor(Color.parseColor("#D5D5D5"));
        } else {
            holder.indicator.setBackgroundColor(ContextCompat.getColor(ctx, R.color.ttcPink));
        }
        // The listener is only attached when hasWebPage is true, and it then opens WebActivity
        // only for tips that yielded a non-empty URL.
        if (MyBuildManager.hasWebPage())
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(tip.url))
                        Navigator.ChangeActivitySlide(ctx, WebActivity.class, "url", tip.url, false, true, false);
                }
            });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    private void stripUnderlines(TextView textView) {
        // Copies the current text into a Spannable so its spans can be swapped, then writes it
        // back at the end.
        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            // The URL is read from the old span before the variable is reassigned. The replacement
            // covers the same start and end, so link ranges stay unchanged.
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }


    /**
     * Returns ids for positions top through bottom inclusive, e.g. top 2 and bottom 4 give three
     * ids; a negative top yields an empty list.
     */
    public ArrayList<Long> getTips(int top, int bottom) {
        ArrayList<Long> tips = new ArrayList<>();
        if (top < 0) {
            return tips;
        }
        for (int i = top; i <= bottom; i++) {
            tips.add(mDataset.get(i).id);
        }
        return tips;
    }
}
