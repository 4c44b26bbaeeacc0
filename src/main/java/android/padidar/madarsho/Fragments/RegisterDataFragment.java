/*
 * Two vertical number wheels let the user pick a weight and a height. onViewCreated hides the
 * wheel container and gives each RecyclerView a LinearLayoutManager. 400 ms later Introduce
 * attaches snap helpers whose jump size depends on fling speed. 190 ms after that, AssignTask
 * builds the NumberAdapters off the main thread, then binds them on the main thread, scrolls to
 * start positions, wires touch listeners that fade the unit labels, and fades the container in.
 * SetHeightAndWeight later turns each wheel's first fully visible position back into values on a
 * User, so it relies on the layout managers and on the adapters having been bound.
 */
package android.padidar.madarsho.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Adapters.NumberAdapter;
import android.padidar.madarsho.Dtos.SubDtos.UserWeight;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.TodayHelper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RegisterDataFragment extends Fragment {
    /**
     * The inflated view is kept so the delayed runnables and the AsyncTask callbacks can find
     * child views after onCreateView returns.
     */
    View rootView;

    /**
     * recyclerView1, na1 and layoutManager1 make up the weight wheel; the fields ending in 2 make
     * up the height wheel.
     */
    RecyclerView recyclerView1;
    NumberAdapter na1;
    LinearLayoutManager layoutManager1;
    RecyclerView recyclerView2;
    NumberAdapter na2;
    LinearLayoutManager layoutManager2;

    /**
     * Item positions map to values from these minimums: weight goes up 0.5 kg per item and height
     * 1 cm per item, matching the step passed to each NumberAdapter.
     */
    final static int MIN_WEIGHT = 35, MAX_WEIGHT = 200;
    final static int MIN_HEIGHT = 110, MAX_HEIGHT = 210;

    /**
     * The arguments bundle is empty; this fragment reads no arguments.
     */
    public static RegisterDataFragment newInstance() {
        RegisterDataFragment fragmentData = new RegisterDataFragment();
        Bundle args = new Bundle();
        fragmentData.setArguments(args);
        return fragmentData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purple_register_data, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container starts transparent and is faded in only after the adapters are bound, so
        // empty wheels are never shown.
        rootView.findViewById(R.id.recyclersContainer).setAlpha(0);
        recyclerView1 = (RecyclerView) rootView.findViewById(R.id.recycler1);
        recyclerView2 = (RecyclerView) rootView.findViewById(R.id.recycler2);

        layoutManager1 = new LinearLayoutManager(getContext());
        layoutManager2 = new LinearLayoutManager(getContext());
        recyclerView1.setLayoutManager(layoutManager1);
        recyclerView2.setLayoutManager(layoutManager2);

        // Setup is delayed; isAdded skips it if the fragment was removed in the meantime, since
        // Introduce needs getActivity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded())
                    Introduce();
            }
        }, 400);
    }

    private void Introduce() {
        ((IScreenTracker) getActivity().getApplication()).trackFragment("registerData");

        final int VELOCITY_2 = 2200;
        final int VELOCITY_3 = 2800;
        final int VELOCITY_4 = 3200;
        final int VELOCITY_6 = 3700;
        final int VELOCITY_10 = 4300;

        // For weight
        LinearSnapHelper snapHelper = new LinearSnapHelper() {
            // Replaces the default snap target, which is one item away, with a jump of up to 20
            // items chosen by fling speed.
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                // findSnapView gives the item nearest the centre; if there is none, such as with
                // no adapter bound, no snap target is returned.
                View centerView = findSnapView(layoutManager);
                if (centerView == null)
                    return RecyclerView.NO_POSITION;

                int position = layoutManager.getPosition(centerView);

                // The step size depends on the vertical fling speed
                int to_move = 1;
                // Example: a velocityY of -3000 is above 2800 but not above 3200, so to_move is 6
                // items, which is 3 kg down. The weight steps (20, 12, 8, 6, 4) are twice the
                // height steps, so with 0.5 kg items both wheels move the same number of units, 10
                // kg against 10 cm, at top speed.
                if(Math.abs(velocityY) > VELOCITY_10)
                    to_move = 20;
                else if(Math.abs(velocityY) > VELOCITY_6)
                    to_move = 12;
                else if(Math.abs(velocityY) > VELOCITY_4)
                    to_move = 8;
                else if(Math.abs(velocityY) > VELOCITY_3)
                    to_move = 6;
                else if(Math.abs(velocityY) > VELOCITY_2)
                    to_move = 4;

                int targetPosition = -1;
                // The horizontal branch only decides the target for a horizontal layout manager;
                // for a vertical one, the vertical branch below overwrites it.
                if (layoutManager.canScrollHorizontally()) {
                    if (velocityX < 0) {
                        targetPosition = position - to_move;
                    } else {
                        targetPosition = position + to_move;
                    }
                }

                if (layoutManager.canScrollVertically()) {
                    // Negative velocity moves toward lower positions and smaller values; zero
                    // velocity counts as forward.
                    if (velocityY < 0) {
                        targetPosition = position - to_move;
                    }
                    else {
                        targetPosition = position + to_move;
                    }
                }

                // The target is clamped to 0 through itemCount-1, so a big jump near either end
                // lands on the first or last item. Example: position 3 with to_move 6 and negative
                // velocity gives -3, which is clamped to 0.
                return Math.min(layoutManager.getItemCount() - 1, Math.max(targetPosition, 0));
            }
        };

        // For height
        LinearSnapHelper snapHelper2 = new LinearSnapHelper() {
            // Same rule as the weight helper, but with half the step sizes, because height items
            // are 1 cm apart.
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                View centerView = findSnapView(layoutManager);
                if (centerView == null)
                    return RecyclerView.NO_POSITION;

                int position = layoutManager.getPosition(centerView);

                // The step size depends on the vertical fling speed
                int to_move = 1;
                // Example: an absolute velocityY of 4500 is above 4300, so the height wheel moves
                // 10 items, which is 10 cm.
                if(Math.abs(velocityY) > VELOCITY_10)
                    to_move = 10;
                else if(Math.abs(velocityY) > VELOCITY_6)
                    to_move = 6;
                else if(Math.abs(velocityY) > VELOCITY_4)
                    to_move = 4;
                else if(Math.abs(velocityY) > VELOCITY_3)
                    to_move = 3;
                else if(Math.abs(velocityY) > VELOCITY_2)
                    to_move = 2;

                int targetPosition = -1;
                if (layoutManager.canScrollHorizontally()) {
                    if (velocityX < 0) {
                        targetPosition = position - to_move;
                    } else {
                        targetPosition = position + to_move;
                    }
                }

                if (layoutManager.canScrollVertically()) {
                    if (velocityY < 0) {
                        targetPosition = position - to_move;
                    }
                    else {
                        targetPosition = position + to_move;
                    }
                }

                return Math.min(layoutManager.getItemCount() - 1, Math.max(targetPosition, 0));
            }
        };


        // The snap helpers are attached before any adapter exists; they start acting once
        // AssignTask binds na1 and na2.
        snapHelper.attachToRecyclerView(recyclerView1);
        snapHelper2.attachToRecyclerView(recyclerView2);
        recyclerView1.scrollToPosition(0);
        recyclerView2.scrollToPosition(0);

        // Adapter creation runs through AssignTask after a further 190 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AssignTask at = new AssignTask();
                at.execute();
            }
        }, 190);
    }

    /**
     * Writes the selected weight and height into user. Weight is the first fully visible weight
     * position / 2 + MIN_WEIGHT, so position 50 gives 25 + 35 = 60 kg. Height is the position +
     * MIN_HEIGHT, so position 60 gives 170 cm. Call it only after both wheels are bound and laid
     * out.
     */
    public void SetHeightAndWeight(User user) {
        // Set the weight
        Float startWeight = layoutManager1.findFirstCompletelyVisibleItemPosition() / 2f + MIN_WEIGHT;
        // A missing status falls back to ThisUser's status and then to 1, because the weight
        // branches below read user.status.
        if (user.status == null) {
            if (ThisUser.getInstance().user.status == null)
                user.status = 1;
            else
                user.status = ThisUser.getInstance().user.status;
        }
        // Status 1 also records the pre-pregnancy weight
        if (user.status == 1)
            user.prePregnancyWeight = startWeight;

        // Any existing weight history is replaced by a single entry holding the selected weight.
        user.weights = new ArrayList<>();
        // With status 1 and a known last period, the weight is dated at the last period; otherwise
        // it is dated today.
        if (user.getLastPeriod() != null && user.status == 1)
            user.addToWeights(new UserWeight(0, startWeight, user.getLastPeriod()));
        else
            user.addToWeights(new UserWeight(0, startWeight, TodayHelper.getToday()));

        // Set the height
        user.height = layoutManager2.findFirstCompletelyVisibleItemPosition() + MIN_HEIGHT;
    }

    /**
     * Shared by both wheels' touch listeners. It is set when a label starts fading out, so
     * repeated move events don't restart the animation, and cleared when a label fades back in 250
     * ms after ACTION_UP.
     */
    boolean changingAlpha;

    /**
     * A non-static inner class, so it can assign the fragment's adapter fields and reach rootView.
     * doInBackground only builds adapters; all view work happens in onPostExecute on the main
     * thread.
     */
    public class AssignTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... p) {
            // The weight adapter runs from MIN_WEIGHT to MAX_WEIGHT in steps of 0.5; the height
            // adapter below runs from MIN_HEIGHT to MAX_HEIGHT in steps of 1.
            na1 = new NumberAdapter(getContext(), MIN_WEIGHT, MAX_WEIGHT, 0.5f, 0, 0, false, 1, null, false, 4);
            na2 = new NumberAdapter(getContext(), MIN_HEIGHT, MAX_HEIGHT, 1f, 0, 0, false, 1, null, false, 4);
            return null;
        }

        @Override
        protected void onPostExecute(Void webScrapperResult) {
            super.onPostExecute(webScrapperResult);
            recyclerView1.setAdapter(na1);
            // Starts at weight position 50, which SetHeightAndWeight's formula reads as 60 kg.
            recyclerView1.scrollToPosition(50);

            recyclerView1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any event other than ACTION_UP, such as down or move, hides the kg label
                    // while the wheel is touched; ACTION_UP shows it again after 250 ms.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rootView.findViewById(R.id.kgLabel).animate().alpha(1f);
                                changingAlpha = false;
                            }
                        }, 250);
                    } else {
                        if (!changingAlpha) {
                            changingAlpha = true;
                            rootView.findViewById(R.id.kgLabel).animate().alpha(0f);
                        }
                    }
                    // Returning false leaves the event to the RecyclerView, so scrolling still
                    // works.
                    return false;
                }
            });

            recyclerView2.setAdapter(na2);
            // Starts at height position 60, which is 60 + 110 = 170 cm.
            recyclerView2.scrollToPosition(60);

            recyclerView2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rootView.findViewById(R.id.cmLabel).animate().alpha(1f);
                                changingAlpha = false;
                            }
                        }, 250);
                    } else {
                        if (!changingAlpha) {
                            changingAlpha = true;
                            rootView.findViewById(R.id.cmLabel).animate().alpha(0f);
                        }
                    }
                    return false;
                }
            });

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Fades the wheels in and scrolls each one up by 50 px; when that scroll
                    // stops, the attached snap helpers settle on a whole item.
                    rootView.findViewById(R.id.recyclersContainer).animate().alpha(1f).setDuration(250);
                    recyclerView1.smoothScrollBy(0, -50);
                    recyclerView2.smoothScrollBy(0, -50);
                }
            }, 200);
        }
    }

}
