/*
 * Loads the tips list through Tips.Fetch with this fragment as receiver, then shows one tip chosen
 * by the user's state. A pregnant user gets the first tip. A TTC or "none" user gets the first tip
 * in list order whose day is at least the current phase day, or the last tip if none qualifies.
 * Any other state logs the user out. After a tip is set, the links in the text are rebuilt without
 * underlines, and tapping the page posts a "tips" ViewmoreEvent.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.padidar.madarsho.CustomComponents.FarsiTextView;
import android.padidar.madarsho.CustomComponents.URLSpanNoUnderline;
import android.padidar.madarsho.Dtos.SubDtos.Content;
import android.padidar.madarsho.Dtos.Tips;
import android.padidar.madarsho.Events.ViewmoreEvent;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.SecurityService;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.Toaster;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

public class ViewpagerTipsFragment extends Fragment implements IRemoteDataReceiver {

    View rootView;
    public ViewpagerTipsFragment() {
    }

    public static ViewpagerTipsFragment newInstance(int a) {
        ViewpagerTipsFragment fragment = new ViewpagerTipsFragment();
        Bundle args = new Bundle();
        args.putInt("a", a);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purple_viewpager_tips,container,false);
        // OnSuccess and OnFailure both read rootView, so it is assigned before the fetch starts.
        Introduce();
        Assign();
        ((IScreenTracker) getActivity().getApplication()).trackFragment("vpTips");
        return rootView;
    }


    @Override
    public boolean isIrrelevant() {
        return false;
    }

    private void Introduce(){
        Tips tips = new Tips();
        // Passing this as the receiver routes the result to OnSuccess or OnFailure below.
        tips.Fetch(getContext(),this,false);
    }
    private void Assign(){
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ViewmoreEvent("tips"));
            }
        });
    }


    @Override
    public void OnSuccess(Object dto) {
        if (dto instanceof Tips) {
            FarsiTextView textView = (FarsiTextView) rootView.findViewById(R.id.textView);
            Tips tips = (Tips) dto;
            // An empty or missing list only shows a "no tips" toast and leaves the text view as
            // the layout made it.
            if (tips!=null && tips.tips!=null && tips.tips.size()!=0) {
                if (ThisUser.getInstance(getContext()).isPregnant()) {
                    textView.setHtmlText(tips.tips.get(0).text);
                } else if (ThisUser.getInstance().isTtc() || ThisUser.getInstance().isNone()) {
                    // Worked example: tips with days 1, 5 and 10 and a phaseDay of 6 show the
                    // day-10 tip. A phaseDay of 12 matches none, so the check below falls back to
                    // the last tip. Tips whose day is null are never chosen by the loop.
                    int phase = ThisUser.getInstance().user.getTtcSituation().phaseDay;
                    for (Content c : tips.tips) {
                        if (c.day != null && c.day >= phase) {
                            textView.setHtmlText(c.text);
                            break;
                        }
                    }
                    // The fallback depends on the view's current text, so it applies only when the
                    // loop set nothing and the view was still empty.
                    if (TextUtils.isEmpty(textView.getText()))
                        textView.setHtmlText(tips.tips.get(tips.tips.size() - 1).text);
                } else {
                    // A user who is neither pregnant, TTC nor "none" is logged out, and the
                    // underline pass below still runs.
                    SecurityService.getInstance().Logout(getActivity());
                }
                // Runs after all three branches, on whatever text the view now holds.
                stripUnderlines((FarsiTextView) rootView.findViewById(R.id.textView));
            }
            else {
                Toaster.Toast("no tips",getContext(),false);
            }
        }
    }

    @Override
    public void OnFailure(Object object, String errorMessage) {
        // Only the cache's own failure comes with no object; a network failure is followed by
        // the cached tips or by that failure.
        if (object == null)
            ((FarsiTextView) rootView.findViewById(R.id.textView)).setText("خطا در برقراری ارتباط با سرور");
    }


    /**
     * Strips the underlines from all URLSpans in a TextView.
     */
    private void stripUnderlines(TextView textView) {
        // The view's text is copied into a new SpannableString so its spans can be removed and
        // added, then it is set back at the end.
        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span: spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            // The replacement keeps the same URL and the same start and end, so each link covers
            // the same characters and only its underline styling changes.
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }

}
