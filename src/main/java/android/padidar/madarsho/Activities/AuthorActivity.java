/*
 * Shows one author's profile from an author object passed as JSON in the "author" extra: name,
 * description, photo, an optional contact link and, for a non-zero id, the author's other works
 * fetched remotely. The works arrive asynchronously through an IRemoteDataReceiver and are bound
 * to one or two horizontal RecyclerViews depending on how many there are. Each part of the screen
 * falls back or hides itself when its data is absent.
 */
package android.padidar.madarsho.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.padidar.madarsho.Adapters.MadarshoArticleAdapter;
import android.padidar.madarsho.Dtos.MadarshoAuthorWorks;
import android.padidar.madarsho.Dtos.SubDtos.Author;
import android.padidar.madarsho.Dtos.SubDtos.ImageViewmodel;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoSection;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.BitmapHelper;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.ViewModels.MadarshoMegaItem;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

public class AuthorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author);
        Navigator.HandleAskUsButton(this);
        IScreenTracker tracker = ((IScreenTracker) getApplication());
        tracker.trackScreen("author");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Gson returns null when the extra string is null, so a missing "author" extra leaves the
        // screen; the return stops the rest of onCreate from dereferencing it.
        final Author author = new Gson().fromJson(getIntent().getExtras().getString("author") , Author.class);
        if (author == null) {
            onBackPressed();
            return;
        }

        ((TextView) findViewById(R.id.authorText)).setText(author.fullName);
        // Descriptions under 4 characters, or null, are replaced by a string resource, so a blank
        // or near-blank description never shows.
        if (author.description != null && author.description.length() >= 4)
        ((TextView) findViewById(R.id.authorDescText)).setText(author.description);
        else
            ((TextView) findViewById(R.id.authorDescText)).setText(getResources().getString(R.string.bachehaye_gol));

        // With no image the view gets a white background and a logo tinted with the
        // content-primary colour via SRC_ATOP. Otherwise padding is removed and the single image
        // is loaded through BitmapHelper.
        if (author.image == null){
            ((ImageView) findViewById(R.id.authorImage)).setBackgroundColor(Color.WHITE);
            ((ImageView) findViewById(R.id.authorImage)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.contentprimary), PorterDuff.Mode.SRC_ATOP);
            ((ImageView) findViewById(R.id.authorImage)).setImageResource(R.drawable.big_logo);
        }
        else            {
            findViewById(R.id.authorImage).setPadding(0 , 0 , 0 ,0 );

            ArrayList<ImageViewmodel> avatars = new ArrayList<>();
            // BitmapHelper takes a list of image view models, so the one author image is wrapped
            // in a one-element list.
            avatars.add(new ImageViewmodel(author.image, 2));

            BitmapHelper.loadImage(this , (ImageView) findViewById(R.id.authorImage), avatars , null, null, false);
        }

        // Only a non-empty link makes the contact label visible and clickable; otherwise it is
        // removed from layout with GONE.
        if (!TextUtils.isEmpty(author.link)){
            ((TextView) findViewById(R.id.contactText)).setText("ارتباط با " + author.fullName);
            findViewById(R.id.contactText).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(author.link));
                    // If no installed app handles the link's ACTION_VIEW intent, the exception is
                    // swallowed so the tap does nothing instead of crashing.
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException ex) {
                        // no installed app can open this link
                    }
                }
            });
        }
        else
        {
            findViewById(R.id.contactText).setVisibility(View.GONE);
        }

        // An id of 0 skips the remote fetch entirely and hides the label and both rows.
        if (author.id == 0){
            findViewById(R.id.othersText).setVisibility(View.GONE);
            findViewById(R.id.recycler).setVisibility(View.GONE);
            findViewById(R.id.recycler2).setVisibility(View.GONE);
        }
        else
        {
            ((TextView) findViewById(R.id.othersText)).setText("نوشته شده توسط " + author.fullName);

            final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
            final RecyclerView recyclerView2 = (RecyclerView) findViewById(R.id.recycler2);
            // The third argument reverses the layout, so the first adapter item sits at the far
            // end of each horizontal row.
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),RecyclerView.HORIZONTAL,true));
            recyclerView2.setLayoutManager(new LinearLayoutManager(getApplicationContext(),RecyclerView.HORIZONTAL,true));
            MadarshoAuthorWorks madarshoAuthorWorks = new MadarshoAuthorWorks(getApplicationContext(), author.id);
            madarshoAuthorWorks.Fetch(new IRemoteDataReceiver() {
                @Override
                public void OnSuccess(Object response) {
                    if (response instanceof MadarshoAuthorWorks){
                        MadarshoAuthorWorks madarshoAuthorWorks = (MadarshoAuthorWorks) response;
                        MadarshoSection section = new MadarshoSection();
                        // The section here is built locally for the adapters, with category id -1
                        // and the label as its name.
                        section.drupalCategoryId = -1;
                        section.name = "نوشته شده توسط " + author.fullName;

                        // More than 5 works are split by position into two rows: with 7 items,
                        // indices 0, 2, 4, 6 go to the first row and 1, 3, 5 to the second. With 5
                        // or fewer, all go in one row and the second row is hidden.
                        if (madarshoAuthorWorks.contents.size() > 5){
                            ArrayList<MadarshoMegaItem> evens = new ArrayList<>();
                            ArrayList<MadarshoMegaItem> odds = new ArrayList<>();
                            int i = 0;
                            for (MadarshoMegaItem item : madarshoAuthorWorks.contents){
                                if (i % 2 == 0)
                                    evens.add(item);
                                else
                                    odds.add(item);
                                i++;
                            }

                            recyclerView.setAdapter(new MadarshoArticleAdapter(AuthorActivity.this , evens , section , null));
                            recyclerView2.setAdapter(new MadarshoArticleAdapter(AuthorActivity.this , odds , section , null));


                        }else{
                            recyclerView2.setVisibility(View.GONE);
                            recyclerView.setAdapter(new MadarshoArticleAdapter(AuthorActivity.this , madarshoAuthorWorks.contents , section , null));
                        }

                        // The label is faded to full opacity only after an adapter has been set.
                        findViewById(R.id.othersText).animate().alpha(1.0f);
                    }

                }

                @Override
                public void OnFailure(Object response, String errorMessage) {
                    // On failure the label and the first row are hidden.
                    findViewById(R.id.othersText).setVisibility(View.GONE);
                    findViewById(R.id.recycler).setVisibility(View.GONE);
                }

                @Override
                public boolean isIrrelevant() {
                    // Returning false means this receiver never reports itself as irrelevant.
                    return false;
                }
            },false,this);
        }


    }
}
