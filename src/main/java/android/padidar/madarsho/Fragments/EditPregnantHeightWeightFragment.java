/*
 * Lets a pregnant user edit height and pre-pregnancy weight on three vertical number lists:
 * height, whole kilograms and tenths of a kilogram. onViewCreated attaches a velocity-based snap
 * helper to each list and scrolls each one to the value stored on ThisUser's user. After 100 ms it
 * nudges the lists so they settle, then fades them and the unit labels in. onPause reads the
 * values back from the lists' visible rows and writes any that differ into the shared user and
 * into a single UserChange, which it hands to Sinker.sync with this fragment as receiver. The
 * receiver callbacks do nothing.
 */
package android.padidar.madarsho.Fragments;

import android.content.Context;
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
import android.view.View;
import android.view.ViewGroup;

public class EditPregnantHeightWeightFragment extends Fragment implements IRemoteDataReceiver {
    /**
     * The height list starts at MIN_HEIGHT, so row position p stands for MIN_HEIGHT + p, and a
     * stored height h scrolls to position h - MIN_HEIGHT.
     */
    static final int MIN_HEIGHT = 110;
    static final int MAX_HEIGHT = 220;
    /**
     * Whole-kilogram list range, mapped like height: row p stands for MIN_WEIGHT + p.
     */
    static final int MIN_WEIGHT = 30;
    static final int MAX_WEIGHT = 230;
    /**
     * Fling speed thresholds for the snap helpers. A vertical fling faster than VELOCITY_2,
     * VELOCITY_3, VELOCITY_4 or VELOCITY_6 moves 2, 3, 6 or 8 rows, and anything slower moves 1.
     */
    static final int VELOCITY_2 = 2000;
    static final int VELOCITY_3 = 2700;
    static final int VELOCITY_4 = 3300;
    static final int VELOCITY_6 = 3700;
    /**
     * One manager each for the height, whole-kilogram and tenths lists. onPause reads the chosen
     * values from their visible positions, so onViewCreated must have set them before the fragment
     * pauses.
     */
    LinearLayoutManager layoutManager1, layoutManager2, layoutManager3;
    View rootView;

    /**
     * Creates the fragment with an empty argument bundle; nothing here reads arguments.
     */
    public static EditPregnantHeightWeightFragment newInstance() {
        EditPregnantHeightWeightFragment fragment = new EditPregnantHeightWeightFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in rootView because onViewCreated, its delayed runnable and onPause all look up
        // views through it.
        rootView = inflater.inflate(R.layout.fragment_edit_height_weight, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((IScreenTracker) getActivity().getApplication()).trackFragment("pregnantEditWeights");
        // These managers use the default vertical orientation, so in the snap helpers only the
        // vertical branch sets the target.
        layoutManager1 = new LinearLayoutManager(getContext());
        layoutManager2 = new LinearLayoutManager(getContext());
        layoutManager3 = new LinearLayoutManager(getContext());
        final RecyclerView heightRecycler = (RecyclerView) rootView.findViewById(R.id.heightRecycler);
        final RecyclerView weightRecycler1 = (RecyclerView) rootView.findViewById(R.id.weightRecycler1);
        final RecyclerView weightRecycler2 = (RecyclerView) rootView.findViewById(R.id.weightRecycler2);
        heightRecycler.setLayoutManager(layoutManager1);
        weightRecycler1.setLayoutManager(layoutManager2);
        weightRecycler2.setLayoutManager(layoutManager3);

        // Replaces LinearSnapHelper's choice of target. Starting from the row nearest the centre,
        // a fling moves a whole number of rows chosen from the vertical speed, toward earlier rows
        // when velocityY is negative. For example, centre row 50 with velocityY 3000 (over 2700,
        // not over 3300) moves 3 rows, so the target is 53. With no centre view it returns
        // NO_POSITION and no snap is made.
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

                // Only the vertical speed picks movement, even for a horizontal manager, and for a
                // manager that scrolls both ways the vertical branch overwrites this result.
                if (layoutManager.canScrollHorizontally()) {
                    targetPosition = velocityX > 0 ? position - movement : position + (movement);
                }

                if (layoutManager.canScrollVertically()) {
                    targetPosition = velocityY < 0 ? position - movement : position + movement;
                }

                final int firstItem = 0;
                final int lastItem = layoutManager.getItemCount() - 1;
                // Keeps the target inside the list: for example, a target of -3 near the top
                // becomes 0, and one past the end becomes the last row.
                targetPosition = Math.min(lastItem, Math.max(targetPosition, firstItem));
                return targetPosition;
            }
        };
        snapHelper.attachToRecyclerView((RecyclerView) rootView.findViewById(R.id.heightRecycler));


        // Same rule for the whole-kilogram list. A SnapHelper serves one RecyclerView at a time,
        // so each list gets its own instance.
        snapHelper = new LinearSnapHelper() {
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
        snapHelper.attachToRecyclerView((RecyclerView) rootView.findViewById(R.id.weightRecycler1));


        // Same rule again for the tenths list.
        snapHelper = new LinearSnapHelper() {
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
        snapHelper.attachToRecyclerView((RecyclerView) rootView.findViewById(R.id.weightRecycler2));

        Integer height = 21, weight = 19;
        heightRecycler.setAdapter(new NumberAdapter(getContext(), MIN_HEIGHT, MAX_HEIGHT, 1f, 0, 0, false, height, null, false, null));
        weightRecycler1.setAdapter(new NumberAdapter(getContext(), MIN_WEIGHT, MAX_WEIGHT, 1f, 0, 0, false, height, null, false, null));
        // The tenths list runs from 0 to 10, and onPause subtracts 1 from its position to match
        // the blank first row noted below.
        weightRecycler2.setAdapter(new NumberAdapter(getContext(), 0, 10, 1f, 1, 1, false, weight, null, false, null));

        // Splits the stored weight's text at the decimal point: 65.5 gives "65" and "5", and
        // decimal 5 picks the tenths row.
        String numberString = String.valueOf(ThisUser.getInstance().user.prePregnancyWeight);
        String[] splitted = numberString.split("\\.");
        int decimal = Integer.parseInt(splitted[1]);

        // The lists have no rows yet, so each puts the row scrolled to at its top: the stored
        // value's row, e.g. position 50 for a height of 160.
        // A missing height falls back to 160, as on the cycle's height screen.
        if (ThisUser.getInstance().user.height == null)
            ThisUser.getInstance().user.height = 160;
        layoutManager1.scrollToPosition(ThisUser.getInstance().user.height - MIN_HEIGHT);
        // The whole-kilogram list drops the fraction, so 65.5 scrolls to 65 - 30 = 35.
        layoutManager2.scrollToPosition(ThisUser.getInstance().user.prePregnancyWeight.intValue() - MIN_WEIGHT);
        // The tenths picker has a blank row first, so 5 tenths scrolls to position 6.
        layoutManager3.scrollToPosition(decimal + 1);

        // Waits 100 ms so the lists have laid out their rows before their visible positions are
        // read.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the stored height's row is the first fully visible one (height 160 with row
                // 50), the list scrolls up by only 10 times DisplayManager.getDensity(), otherwise
                // by 100 times. Either scroll gives the attached snap helper a scroll to finish,
                // so it settles the row nearest the centre.
                int hdp = layoutManager1.findFirstCompletelyVisibleItemPosition();
                if (hdp + MIN_HEIGHT == ThisUser.getInstance().user.height)
                    heightRecycler.smoothScrollBy(0, (int) (DisplayManager.getDensity() * -10));
                else
                    heightRecycler.smoothScrollBy(0, (int) (DisplayManager.getDensity() * -100));

                int pdp = layoutManager2.findFirstCompletelyVisibleItemPosition();
                if (pdp + MIN_WEIGHT == ThisUser.getInstance().user.prePregnancyWeight.intValue())
                    weightRecycler1.smoothScrollBy(0, (int) (DisplayManager.getDensity() * -10));
                else
                    weightRecycler1.smoothScrollBy(0, (int) (DisplayManager.getDensity() * -100));
                // The tenths list always gets the small nudge.
                weightRecycler2.smoothScrollBy(0, (int) (DisplayManager.getDensity() * -10));

                // Fades the three lists and both unit labels to alpha 1 once the lists are
                // positioned.
                heightRecycler.animate().alpha(1);
                weightRecycler1.animate().alpha(1);
                weightRecycler2.animate().alpha(1);

                rootView.findViewById(R.id.kgText).animate().alpha(1);
                rootView.findViewById(R.id.cmText).animate().alpha(1);
            }
        }, 100);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stays null unless a value changed, so a screen with no changes sends nothing to Sinker.
        UserChange change = null;
        // The first visible row is the half-shown one above the middle. For example, first visible
        // row 49 gives 110 + 49 + 1 = 160.
        int heightFromPager = MIN_HEIGHT + layoutManager1.findFirstVisibleItemPosition() + 1;
        // Compares by value through unboxing. On a change, both the UserChange and the shared user
        // take the new height.
        if (ThisUser.getInstance().user.height != heightFromPager) {
            change = new UserChange(getContext());
            change.added = new User(getContext());
            change.added.height = heightFromPager;
            ThisUser.getInstance().user.height = heightFromPager;
        }
        // Unlike height, weight uses the first completely visible rows. For example, rows 35 and 6
        // give 30 + 35 + (6 - 1) / 10 = 65.5.
        int ttcWeightFromPagers = MIN_WEIGHT + layoutManager2.findFirstCompletelyVisibleItemPosition();
        float weight = ttcWeightFromPagers + ((layoutManager3.findFirstCompletelyVisibleItemPosition() - 1) / 10f);
        // equals compares the stored boxed weight with the boxed float built above.
        if (!ThisUser.getInstance().user.prePregnancyWeight.equals(weight)) {
            // Created here only if the height step left it null, so a height change and a weight
            // change travel in one UserChange.
            if (change == null) {
                change = new UserChange(getContext());
                change.added = new User(getContext());
            }
            change.added.prePregnancyWeight = weight;
            ThisUser.getInstance().user.prePregnancyWeight = weight;
        }

        // At most one sync per pause, reporting back to this fragment's empty callbacks.
        if (change != null)
            Sinker.sync(getContext(), change, this);
    }

    /**
     * Sync results are ignored; the shared user was already updated in onPause.
     */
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
