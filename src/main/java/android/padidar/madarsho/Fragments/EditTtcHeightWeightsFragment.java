/*
 * Lets a user edit height alone on one vertical number list with a velocity-based snap helper,
 * inside a box sized to two rows. onViewCreated sizes the box from a measured sample row and
 * scrolls to the height stored on ThisUser's user (160 if none). After 100 ms it scrolls by the
 * gap between the centred row and the stored value, then fades the list in. While the list is
 * touched the cm label fades out, and it returns 250 ms after the finger lifts. onPause writes a
 * changed height to the shared user and sends it through Sinker.sync.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Adapters.NumberAdapter;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Dtos.UserChange;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.DisplayManager;
import android.padidar.madarsho.Utility.Sinker;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class EditTtcHeightWeightsFragment extends Fragment implements IRemoteDataReceiver {
    /**
     * Row position p of the height list stands for MIN_HEIGHT + p.
     */
    static final int MIN_HEIGHT = 110;
    static final int MAX_HEIGHT = 220;
    /**
     * Fling speed thresholds: vertical speeds above these move 2, 3, 6 or 8 rows, and anything
     * slower moves 1.
     */
    static final int VELOCITY_2 = 2000;
    static final int VELOCITY_3 = 2700;
    static final int VELOCITY_4 = 3300;
    static final int VELOCITY_6 = 3700;
    LinearLayoutManager layoutManager1;
    View rootView;

    public static EditTtcHeightWeightsFragment newInstance() {
        EditTtcHeightWeightsFragment fragment = new EditTtcHeightWeightsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_height_weight_ttc, container, false);
        return rootView;
    }

    /**
     * Static, so it is shared by every instance. It is true from the label's fade-out until its
     * delayed fade-back, so a stream of move events starts only one fade-out.
     */
    static boolean changingAlpha = false;

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((IScreenTracker) getActivity().getApplication()).trackFragment("ttcEditWeights");
        layoutManager1 = new LinearLayoutManager(getContext());
        final RecyclerView heightRecycler = (RecyclerView) rootView.findViewById(R.id.heightRecycler);
        heightRecycler.setLayoutManager(layoutManager1);

        // Targets the row nearest the centre, shifted by 1, 2, 3, 6 or 8 rows according to
        // vertical fling speed and clamped to the list's ends. For example, velocityY -2500 from
        // row 50 moves 2 rows and targets 48.
        LinearSnapHelper snapHelper = new LinearSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                View centerView = findSnapView(layoutManager);
                if (centerView == null)
                    return RecyclerView.NO_POSITION;

                int position = layoutManager.getPosition(centerView);
                int targetPosition = -1;

                int movement = Math.abs(velocityY) > VELOCITY_6 ? 8 :
                        Math.abs(velocityY) > VELOCITY_4 ? 6 :
                                Math.abs(velocityY) > VELOCITY_3 ? 3 :
                                        Math.abs(velocityY) > VELOCITY_2 ? 2 : 1;

                if (layoutManager.canScrollHorizontally()) {
                    targetPosition = velocityX > 0 ? position - movement : position + (movement);
                }

                if (layoutManager.canScrollVertically()) {
                    targetPosition = velocityY < 0 ? position - movement : position + movement;
                }

                final int firstItem = 0;
                final int lastItem = layoutManager.getItemCount() - 1;
                targetPosition = Math.min(lastItem, Math.max(targetPosition, firstItem));
                return targetPosition;
            }
        };
        snapHelper.attachToRecyclerView((RecyclerView) rootView.findViewById(R.id.heightRecycler));
        // Inflates one list row without attaching it, only to measure it. measure(0, 0) passes
        // unspecified specs, so the row takes its natural size.
        final View sampleItem = LayoutInflater.from(getContext()).inflate(R.layout.recycler_integer_horizontal,
                (FrameLayout) rootView.findViewById(R.id.dummyFrame),
                false);
        sampleItem.measure(0, 0);
        // Makes the list container exactly two rows tall; onPause relies on this when it reads the
        // row after the first visible one as the chosen value.
        rootView.findViewById(R.id.recyclersContainer).getLayoutParams().height = sampleItem.getMeasuredHeightAndState() * 2;
        heightRecycler.setAdapter(new NumberAdapter(getContext(), MIN_HEIGHT, MAX_HEIGHT, 1f, 0, 0, false, 17, null, false, 4));
        if (ThisUser.getInstance().user.height == null)
            ThisUser.getInstance().user.height = 160;
        // A height of 160 scrolls to position 50, which the first layout puts at the top.
        layoutManager1.scrollToPosition(ThisUser.getInstance().user.height - MIN_HEIGHT);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Averages the first and last visible positions to find the centred row. Rows 48
                // to 52 give 50, a height of 160 and, for a stored 160, a departure of 0, so only
                // the small nudge runs. Rows 50 to 53 give 51 and a departure of 1, so the list
                // scrolls up one row height less 20 times the density.
                int hdp = (layoutManager1.findFirstVisibleItemPosition() + layoutManager1.findLastVisibleItemPosition()) / 2;
                int heightFromList = hdp + MIN_HEIGHT;
                int departure = heightFromList - ThisUser.getInstance().user.height;

                if (departure == 0)
                    heightRecycler.smoothScrollBy(0, (int) (DisplayManager.getDensity() * -10));
                else
                    heightRecycler.smoothScrollBy(0, -(departure * sampleItem.getMeasuredHeightAndState()) +
                            (int) (DisplayManager.getDensity() * 20));

                // Fades the list to alpha 1 once it is positioned.
                heightRecycler.animate().alpha(1);
            }
        }, 100);

        // Returning false leaves each event to the RecyclerView, so scrolling still works while
        // the label fades.
        heightRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On lift, the label comes back after 250 ms; every other action fades it out if
                // no fade-out is already under way.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rootView.findViewById(R.id.cmLabel).animate().alpha(1);
                            changingAlpha = false;
                        }
                    }, 250);
                } else {
                    if (!changingAlpha) {
                        changingAlpha = true;
                        rootView.findViewById(R.id.cmLabel).animate().alpha(0);
                    }
                }
                return false;
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        UserChange change = null;
        // The row below the first visible one stands in the middle of the two-row box, so first
        // visible row 49 gives 160.
        int heightFromPager = MIN_HEIGHT + layoutManager1.findFirstVisibleItemPosition() + 1;
        // Unboxes the stored height for the comparison; only a changed height is written to the
        // shared user and synced.
        if (ThisUser.getInstance().user.height != heightFromPager) {
            change = new UserChange(getContext());
            change.added = new User(getContext());
            change.added.height = heightFromPager;
            ThisUser.getInstance().user.height = heightFromPager;
        }

        if (change != null)
            Sinker.sync(getContext(), change, this);
    }

    @Override
    public void OnSuccess(Object data) {

    }

    @Override
    public void OnFailure(Object data, String message) {

    }

    @Override
    public boolean isIrrelevant() {
        return false;
    }
}
