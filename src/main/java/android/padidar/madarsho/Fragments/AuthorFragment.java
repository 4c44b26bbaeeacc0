/*
 * Shows one author's image and name as a tappable card that opens AuthorActivity. The author
 * arrives either as a JSON string in the arguments, parsed with Gson in onCreate, or as an id.
 * With an id, onViewCreated starts a fetch, and OnSuccess renders the result through loadAuthor.
 * With no JSON and an id of 0 the card is hidden without fetching, and a failed fetch hides it as
 * well.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.padidar.madarsho.Activities.AuthorActivity;
import android.padidar.madarsho.Dtos.SubDtos.Author;
import android.padidar.madarsho.Dtos.SubDtos.ImageViewmodel;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.BitmapHelper;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

public class AuthorFragment extends Fragment implements IRemoteDataReceiver {
    /**
     * Argument keys. Each newInstance overload fills only one of them.
     */
    private static final String ARG_AUTHOR = "author";
    private static final String ARG_AUTHOR_ID = "authorId";

    private Author mAuthor;
    private long mAuthorId;

    private View rootView;

    public AuthorFragment() {
    }

    public static AuthorFragment newInstance(String author) {
        AuthorFragment fragment = new AuthorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_AUTHOR, author);
        fragment.setArguments(args);
        return fragment;
    }

    public static AuthorFragment newInstance(long authorId) {
        AuthorFragment fragment = new AuthorFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_AUTHOR_ID, authorId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The JSON string takes priority. When it is missing or empty the id is read, and
            // Bundle.getLong yields 0 if no id was stored either.
            if (!TextUtils.isEmpty(getArguments().getString(ARG_AUTHOR))) {
                mAuthor = new Gson().fromJson(getArguments().getString(ARG_AUTHOR), Author.class);
            } else {
                mAuthorId = getArguments().getLong(ARG_AUTHOR_ID);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_author, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((IScreenTracker) getActivity().getApplication()).trackFragment("aboutUs");

        if (mAuthor != null) {
            loadAuthor(mAuthor);
        } else {
            // An id of 0 means there is no author. INVISIBLE hides the card but keeps its space in
            // the layout.
            if (mAuthorId == 0) {
                rootView.setVisibility(View.INVISIBLE);
                return;
            }

            // The result arrives asynchronously in OnSuccess, or in OnFailure on error.
            new Author(getContext(), mAuthorId).Fetch(this, false, getActivity());
        }
    }

    private void loadAuthor(Author author) {
        if (author == null)
            return;

        if (author.image == null) {
            // The cast binds before the division, so the dimension is truncated first. For
            // example, 32.0 px becomes 32, and 32 / 3 gives padding 10, which moves the text up by
            // 12 px.
            int paddingSmall = (int) getResources().getDimension(R.dimen.margin_left) / 3;
            rootView.findViewById(R.id.authorImage).setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
            rootView.findViewById(R.id.authorText).setTranslationY(-paddingSmall - 2);

            ((ImageView) rootView.findViewById(R.id.authorImage)).setImageResource(R.drawable.logo_new);

        }else {
            ArrayList<ImageViewmodel> imageUrl = new ArrayList<>();
            imageUrl.add(new ImageViewmodel(author.image, 2));

            BitmapHelper.loadImage(getContext(), (ImageView) rootView.findViewById(R.id.authorImage), imageUrl, null, null, false);
        }

        ((TextView) rootView.findViewById(R.id.authorText)).setText(author.fullName);


        // A tap vibrates briefly and opens AuthorActivity with the author re-serialised to JSON
        // under the key "author".
        rootView.findViewById(R.id.root).setOnClickListener(v -> {
            Vibrator.VibratePhoneVeryShort(getContext());
            Navigator.ChangeActivitySlide(getActivity(), AuthorActivity.class, "author", new Gson().toJson(author), false, true, false);
        });
    }

    @Override
    public void OnSuccess(Object obj) {
        // Results of any other type are ignored.
        if (obj instanceof Author) {
            loadAuthor((Author) obj);
        }
    }

    @Override
    public void OnFailure(Object object, String errorMessage) {
        // A failed fetch hides the whole card. Nothing is retried.
        rootView.setVisibility(View.INVISIBLE);

    }

    @Override
    public boolean isIrrelevant() {
        // Reports the receiver as irrelevant once the fragment no longer has a context.
        return getContext() == null;
    }
}
