/*
 * Shows one article: its header, optional surtitle and subtitle, a section link, a header image
 * and the body, with footer and author fragments loaded into child containers when the build flags
 * allow them. onViewCreated reads the parcelled article and the hideHome flag from the arguments
 * under the keys "article" and "hideHome", the same keys DetailFragment's pager bundles use. A
 * body containing img tags is parsed to append inline image URLs to the article's image list, then
 * split into text chunks, each shown in its own text view followed by an image view inside
 * textLinear; any other body goes into the single text view. The font size comes from shared
 * preferences and is reapplied on each ChangedFontEvent while the fragment is resumed. TextLinker
 * is given this fragment as its receiver, and OnSuccess turns a long id into a fetched item that
 * opens in a new detail activity.
 */
package android.padidar.madarsho.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.padidar.madarsho.Activities.CategoryActivity;
import android.padidar.madarsho.Activities.CategoryUnloadedActivity;
import android.padidar.madarsho.Activities.ContentDetailActivity;
import android.padidar.madarsho.CustomComponents.FarsiTextView2;
import android.padidar.madarsho.Dtos.MegaItemsFromIdsOrTitles;
import android.padidar.madarsho.Dtos.SubDtos.ImageViewmodel;
import android.padidar.madarsho.Events.ChangedFontEvent;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.Network.NetworkingConstants;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.BitmapHelper;
import android.padidar.madarsho.Utility.DialogMaker;
import android.padidar.madarsho.Utility.DisplayManager;
import android.padidar.madarsho.Utility.FragmentLoader;
import android.padidar.madarsho.Utility.IntentHelper;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.padidar.madarsho.Utility.TextLinker;
import android.padidar.madarsho.Utility.Toaster;
import android.padidar.madarsho.ViewModels.MadarshoMegaItem;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DetailArticleFragment extends Fragment implements IRemoteDataReceiver {

    /**
     * Filled in onViewCreated; its texts and images lists are extended in place when the body is
     * split, so texts[0] stays the full HTML and the chunks follow from index 1.
     */
    MadarshoMegaItem mArticle;
    Boolean mShouldHideHome;
    TextView mText;
    /**
     * Stays null unless the body had an inline image, which is why onEvent checks it before
     * walking its children.
     */
    LinearLayout textLinear;
    /**
     * Set after the first split so that a view recreated on the same instance does not parse and
     * split again, which would append the chunks and image URLs a second time.
     */
    boolean mTextsSplit;

    /**
     * The keys put here are the ones onViewCreated reads back; getArguments() is not null-checked
     * there, so these arguments must be present.
     */
    public static DetailArticleFragment newInstance(MadarshoMegaItem article, boolean hideHome) {
        DetailArticleFragment fragment = new DetailArticleFragment();
        Bundle args = new Bundle();
        args.putParcelable("article", article);
        args.putBoolean("hideHome", hideHome);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_article, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with registering in onResume; EventBus throws if an object
        // registers twice, so the two calls must stay in matching callbacks.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }


    @Subscribe
    public void onEvent(ChangedFontEvent event) {
        setFont(mText);
        // textLinear only exists for articles that contain inline images
        if (textLinear == null)
            return;
        // The children alternate between text views and image views; casting an ImageView throws
        // ClassCastException, which is swallowed so that only the text views get the new size.
        for (int i = 0; i < textLinear.getChildCount(); i++) {
            try {
                TextView view = (TextView) textLinear.getChildAt(i);
                setFont(view);
            } catch (Exception e) {

            }

        }
    }

    private void setFont(TextView textview) {

        // The size is stored as a string under "f-parent"/"fontsize"; the literal "null" default
        // means nothing is stored, and the layout's own size is kept. A stored "18" gives 18sp.
        String size = SharedPreferencesHelper.GetString(getContext(), "f-parent", "fontsize", "null");
        if (!size.equals("null"))

            textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(size));

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((IScreenTracker) getActivity().getApplication()).trackFragment("detailArticle");
        mArticle = getArguments().getParcelable("article");
        mShouldHideHome = getArguments().getBoolean("hideHome");


        // The footer gets the same article and hideHome flag, and it is loaded without a back
        // stack entry.
        if (MyBuildManager.hasContentPage())
        FragmentLoader.LoadFragmentNoBackStack(getChildFragmentManager(),
                FooterFragment.newInstance(mArticle, mShouldHideHome), R.id.footerContainer, false, getContext());

        mText = view.findViewById(R.id.text);
        setFont(mText);

        // The section link is shown only when a section exists, its category id is not -1, and the
        // build has a content page.
        if (mArticle.section != null && mArticle.section.drupalCategoryId != -1 && MyBuildManager.hasContentPage()) {
            view.findViewById(R.id.sectionText).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.sectionText)).setText(mArticle.section.name);
            view.findViewById(R.id.sectionText).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // An id of -1 is excluded above, so this branch only catches other negative
                    // ids and simply goes back.
                    if (mArticle.section.drupalCategoryId < 0)
                        getActivity().onBackPressed();
                    else {

                        // A tabId of 0 sends the whole section as JSON to
                        // CategoryUnloadedActivity; any other tab opens CategoryActivity with the
                        // tab id and section name as string extras.
                        if (mArticle.section.tabId == 0)
                            Navigator.ChangeActivitySlide(getActivity(), CategoryUnloadedActivity.class, "section", new Gson().toJson(mArticle.section), false, true, false);
                        else {
                            String[] names = new String[]{"wantedTabId", "selectedSectionName"};
                            String[] values = new String[]{String.valueOf(mArticle.section.tabId), String.valueOf(mArticle.section.name)};
                            Navigator.ChangeActivitySlideMultipleArgs(getActivity(), CategoryActivity.class, names, values, false, false, true);
                        }
                    }
                }
            });

        } else
            view.findViewById(R.id.sectionText).setVisibility(View.GONE);


        ((TextView) view.findViewById(R.id.header)).setText(mArticle.title);
        if (TextUtils.isEmpty(mArticle.surtitle))
            view.findViewById(R.id.surtitle).setVisibility(View.GONE);
        else
            ((TextView) view.findViewById(R.id.surtitle)).setText(mArticle.surtitle);

        if (TextUtils.isEmpty(mArticle.subtitle))
            view.findViewById(R.id.subtitle).setVisibility(View.GONE);
        else
            ((TextView) view.findViewById(R.id.subtitle)).setText(mArticle.subtitle);

        // Only the first entry is the original body; any later entries are chunks added by an
        // earlier split.
        String text = mArticle.texts.get(0);
        // The presence of "<img" decides between the split layout with inline images and the
        // single text view below.
        if (text.contains("<img")) {
            mText.setVisibility(View.GONE);

            XmlPullParserFactory parserFactory;
            try {
                parserFactory = XmlPullParserFactory.newInstance();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                parserFactory = null;
            }
            try {
                XmlPullParser parser = parserFactory.newPullParser();

                // StandardCharsets needs API 19. On older devices no inline image URLs are
                // collected, and the chunks later find no images. A recreated view skips this: the
                // article already holds its inline images.
                if (!mTextsSplit && android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.KITKAT) {
                    InputStream stream = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));

                    // With a null encoding the parser detects it itself. HTML that is not
                    // well-formed XML throws XmlPullParserException, which is caught below, and
                    // URLs added before the error stay in the list.
                    parser.setInput(stream, null);
                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        String name;
                        // The name is read for every event but only dereferenced for START_TAG,
                        // because text events have no name.
                        name = parser.getName();
                        switch (eventType) {
                            case XmlPullParser.END_TAG:
                                break;
                            case XmlPullParser.START_TAG:
                                if (name.equals("img")) {
                                    // Each img start tag, including a self-closing one, appends base
                                    // + "/" + src. For example, src "a/b.jpg" gives base +
                                    // "/a/b.jpg". It goes after any images the article already
                                    // had.
                                    String url = NetworkingConstants.getBaseAddressForWeb() +
                                            "/" + parser.getAttributeValue(null, "src");
                                    mArticle.images.add(new ImageViewmodel(url, 2));
                                }
                                break;
                        }
                        eventType = parser.next();
                    }
                }

            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Split the text at each inline image and drop the rest of the img tag
            String[] texts = mTextsSplit ? new String[0] : mArticle.texts.get(0).split("<img");
            int counter = 0;
            for (String s : texts) {
                try {
                    // For a body of A<img src="x"/>B, split gives "A" and " src="x"/>B"; the first
                    // piece is added as it is and the second from just past "/>", so texts becomes
                    // [body, "A", "B"].
                    if (counter == 0)
                        mArticle.texts.add(s);
                    else {
                        int index = s.indexOf("/>");
                        mArticle.texts.add(s.substring(index + 2));
                    }
                } catch (Exception e) {
                    mArticle.texts.add(s);
                }
                counter++;
            }
            mTextsSplit = true;
            textLinear = (LinearLayout) view.findViewById(R.id.textLinear);
            // Builds one text view for each chunk, starting at index 1 to skip the full body; each
            // text view is followed by an image view for that chunk.
            for (int i = 1; i < mArticle.texts.size(); i++) {
                FarsiTextView2 textView =
                        new FarsiTextView2(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are 18 at the sides and 24 on top, scaled by
                // DisplayManager.getDensity(); a density of 2 gives 36 and 48 pixels.
                params.setMargins((int) (18*DisplayManager.getDensity()), (int) (24*DisplayManager.getDensity()), (int) (18*DisplayManager.getDensity()), 0);
                textView.setLayoutParams(params);
                // Chunks containing href go through TextLinker with this fragment as receiver, so
                // a resolved link id arrives in OnSuccess.
                if (mArticle.texts.get(i).contains("href")) {
                    TextLinker.setTextViewHTML(getActivity(), textView, mArticle.texts.get(i), this);
                } else {
                    textView.setHtmlText(mArticle.texts.get(i));
                }
                setFont(textView);
                textLinear.addView(textView);
                // The image view is added before its URL is looked up; if images has no entry at i
                // + 1 or loading throws, the catch removes the last child, which is this image
                // view, and leaves the text in place.
                try {
                    ImageView imageView = new ImageView(getContext());

                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.content_height_big));
                    imageView.setLayoutParams(imageParams);
                    textLinear.addView(imageView);
                    ArrayList<ImageViewmodel> list = new ArrayList<>();
                    list.add(new ImageViewmodel(mArticle.images.get(i + 1).url, 2));
                    BitmapHelper.loadImageNoPreview(getContext(), imageView, list, null, null, true);
                } catch (Exception e) {
                    textLinear.removeViewAt(textLinear.getChildCount() - 1);
                }
            }
        } else {
            // With no inline images, the body fills the single text view, going through TextLinker
            // when the article reports a link and through Html.fromHtml otherwise.
            mText.setVisibility(View.VISIBLE);
            if (mArticle.hasLink())
                TextLinker.setTextViewHTML(getActivity(), mText, text, this);
            else
                mText.setText(Html.fromHtml(text));
        }


        // Some known image URLs get a replacement picture or no header image at all
        boolean show2 = false;
        boolean show3 = false;
        boolean show4 = false;

        if (mArticle.images != null) {

            // The loop stops at the first image that passes any of the three tests, so list order
            // decides; if the first matching image passes the third test, only show2 is set.
            for (ImageViewmodel viewModel : mArticle.images) {
                if (viewModel.url != null && viewModel.url.startsWith("https://www.content-portal.example/sites/default/files/004")) {
                    show4 = true;
                    break;
                } else if (viewModel.url != null && viewModel.url.equals("https://www.content-portal.example/sites/all/themes/stylio/build/favicons/android-chrome-192x192.png")) {
                    show3 = true;
                    break;
                } else if (viewModel.url != null && viewModel.url.startsWith("https://www.content-portal.example/sites/default/files/003-jpg")) {
                    show2 = true;
                    break;
                }
            }
        }

        // The flags are checked in priority order show4, show3, show2; when none is set, the
        // default loader gets the whole image list.
        if (show4)
            Glide.with(this).load("http://203.0.113.10:8166/images/image4.webp").into((ImageView) view.findViewById(R.id.image));
        else if (show3) {
            // This case hides both the header image and the top share button.
            view.findViewById(R.id.image).setVisibility(View.GONE);
            view.findViewById(R.id.shareButtonTop).setVisibility(View.GONE);
        } else if (show2)
            Glide.with(this).load("http://203.0.113.10:8166/images/comp3.jpg").into((ImageView) view.findViewById(R.id.image));
        else
            BitmapHelper.loadImage(getContext(), view.findViewById(R.id.image), mArticle.images, null, null, false);


        // The author fragment is keyed by the article's authorId and is added only when the build
        // has authors.
        if (MyBuildManager.hasAuthor())
            FragmentLoader.LoadFragment(getChildFragmentManager(), AuthorFragment.newInstance(mArticle.authorId), R.id.authorContainer, false, getContext());

        // Hiding the button does not remove the listener set below; it only keeps the button from
        // being shown.
        if (!MyBuildManager.hasShare())
            view.findViewById(R.id.shareButtonTop).setVisibility(View.GONE);

        view.findViewById(R.id.shareButtonTop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is the web base address followed by the article's url path, and it is
                // passed to the share helper twice.
                String shareLink = NetworkingConstants.getBaseAddressForWeb() + mArticle.url;
                IntentHelper.shareLink(getActivity(), shareLink, shareLink, "anon-header");
            }
        });
    }

    @Override
    public void OnSuccess(Object result) {
        // The wait dialog cannot be cancelled by back or an outside touch; both fetch callbacks
        // dismiss it, so it stays until the fetch answers.
        final Dialog waitDialog = DialogMaker.createStandardDialog(getActivity(), R.layout.wait_dialog);
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();
        ArrayList<Long> ids = new ArrayList<>();
        // The result must be a Long, because the cast unboxes it; any other type throws here after
        // the dialog is already showing.
        long id = (long) result;
        ids.add(id);
        MegaItemsFromIdsOrTitles items = new MegaItemsFromIdsOrTitles(getActivity(), ids, null);
        items.Fetch(new IRemoteDataReceiver() {
            @Override
            public void OnSuccess(Object result) {
                waitDialog.dismiss();

                MegaItemsFromIdsOrTitles items = (MegaItemsFromIdsOrTitles) result;
                // Only the first fetched item is opened; a null or empty list shows the error
                // toast instead.
                if (items.contents != null && items.contents.size() > 0) {
                    MadarshoMegaItem content = items.contents.get(0);
                    Intent intent = new Intent(getActivity(), ContentDetailActivity.class);
                    intent.putExtra("content", content);
                    getActivity().startActivity(intent);
                } else
                    Toaster.Toast("خطا در لود کردن مطلب", getActivity(), true);
            }

            // Returns false, so this receiver never reports itself as irrelevant.
            @Override
            public boolean isIrrelevant() {
                return false;
            }

            @Override
            public void OnFailure(Object result, String message) {
                waitDialog.dismiss();
                Toaster.Toast("خطا در لود کردن مطلب", getActivity(), true);
            }
        },true, getActivity());
    }

    @Override
    public void OnFailure(Object result, String message) {

    }

    @Override
    public boolean isIrrelevant() {
        return false;
    }
}
