/*
 * Renders HTML into a TextView and makes its links clickable. setTextViewHTML parses the markup,
 * and makeLinkClickable then swaps each URLSpan for a ClickableSpan over the same text range. On
 * click, a link whose URL reduces to a number is treated as a content id. That id goes to the
 * optional receiver, or, when there is no receiver, the content item is fetched and opened in
 * ContentDetailActivity. Any other link is opened with an ACTION_VIEW intent.
 */
package android.padidar.madarsho.Utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.padidar.madarsho.Activities.ContentDetailActivity;
import android.padidar.madarsho.Dtos.MegaItemsFromIdsOrTitles;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.ViewModels.MadarshoMegaItem;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class TextLinker {


    /**
     * The new span reuses the URLSpan's start, end and flags, so it covers exactly the same text.
     * The URLSpan is then removed so that its default URL opening doesn't also fire on a tap.
     */
    protected static void makeLinkClickable(final Activity activity, SpannableStringBuilder strBuilder, final URLSpan span, final IRemoteDataReceiver irdr) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                // -1 marks a failed parse, so a URL that parses to -1 itself is also handled as an
                // external link.
                long id = -1;
                try {
                    String hId = span.getURL().replace("/node/", "").replace("در حال جمع آوری داده", "");
                    // A '#' at index 0 is not cut, so "#top" fails to parse and takes the external
                    // route.
                    if (hId.indexOf("#") > 0) {
                        hId = hId.substring(0, hId.indexOf("#"));
                    }
                    id = Long.parseLong(hId);
                } catch (Exception ex) {
                    // not a content link; handled as an external URL below
                }
                if (id != -1) {
                    if (irdr != null) {
                        // When a receiver is given, it gets the id as a Long and decides what to
                        // open.
                        irdr.OnSuccess(id);
                    } else {
                        ArrayList<Long> ids = new ArrayList<>();
                        ids.add(id);
                        // Without a receiver, the item is fetched by id and the first result is
                        // opened; an empty result or a failure shows an error toast instead.
                        new MegaItemsFromIdsOrTitles(activity, ids, null).Fetch(new IRemoteDataReceiver() {
                            @Override
                            public void OnSuccess(Object data) {
                                MegaItemsFromIdsOrTitles mif = (MegaItemsFromIdsOrTitles) data;
                                if (mif.contents != null && mif.contents.size() > 0) {
                                    MadarshoMegaItem mmi = mif.contents.get(0);
                                    Intent intent1 = new Intent(activity, ContentDetailActivity.class);
                                    intent1.putExtra("content", mmi);
                                    activity.startActivity(intent1);
                                } else {
                                    Toaster.Toast("خطا در لود کردن مطلب", activity, true);
                                }
                            }

                            @Override
                            public void OnFailure(Object data, String message) {
                                Toaster.Toast("خطا در لود کردن مطلب", activity, true);
                            }

                            @Override
                            public boolean isIrrelevant() {
                                return false;
                            }
                        }, true, activity);
                    }
                } else {
                    if (irdr != null) {
                        // Before the view intent is started, the receiver is told that the link
                        // was not a content id.
                        irdr.OnFailure(null, null);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL()));
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        // no installed app can open this link
                    }
                }
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * irdr may be null. When it is set, it receives the id for content links and an OnFailure call
     * for every other link.
     */
    public static void setTextViewHTML(Activity activity, TextView text, String html, final IRemoteDataReceiver irdr) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        LinkMovementMethod.getInstance().initialize(text, strBuilder);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(activity, strBuilder, span, irdr);
        }
        text.setText(strBuilder);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the spans would not
        // react to touches.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
