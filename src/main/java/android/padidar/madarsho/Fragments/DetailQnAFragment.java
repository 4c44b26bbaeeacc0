/*
 * Shows a question-and-answer item: its image, the title as the header and the answer rendered
 * from HTML, then slides the answer text into place. The item arrives in the arguments under
 * "article", written by newInstance and read back in onViewCreated.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.BitmapHelper;
import android.padidar.madarsho.ViewModels.MadarshoMegaItem;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.r21nomi.androidrpinterpolator.Easing;
import com.github.r21nomi.androidrpinterpolator.RPInterpolator;

import java.util.TimerTask;

public class DetailQnAFragment extends Fragment {
    MadarshoMegaItem mQnA;

    public static DetailQnAFragment newInstance(MadarshoMegaItem article) {
        DetailQnAFragment fragment = new DetailQnAFragment();
        Bundle args = new Bundle();
        args.putParcelable("article", article);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_qna, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((IScreenTracker) getActivity().getApplication()).trackFragment("detailQna");
        mQnA = getArguments().getParcelable("article");
        BitmapHelper.loadImage(getContext(), ((ImageView) view.findViewById(R.id.image)), mQnA.images, null, null, false);
        TextView qText = view.findViewById(R.id.header);
        qText.setText(mQnA.title);
        ((TextView) view.findViewById(R.id.text)).setText(Html.fromHtml(mQnA.a));
        Handler handler = new Handler();
        // TimerTask is used here only as a Runnable. The Handler is created on the main thread, so
        // the animation starts there 100 ms after the view is set up.
        handler.postDelayed(new TimerTask() {
            @Override
            public void run() {
                // Animates the text from whatever vertical offset it starts at back to
                // translationY 0 over 700 ms with sine easing.
                view.findViewById(R.id.text).animate().translationY(0).setInterpolator(new RPInterpolator(Easing.SINE_IN_OUT)).setDuration(700);
            }
        },100);
    }
}
