/*
 * Shows a vertical picker of cycle lengths from minCycle to maxCycle, scrolled to an optional
 * starting value, and reports the chosen length through getCycleDays. newInstance stores the start
 * value in the arguments, and onCreateView builds the picker in Introduce before Assign scrolls
 * it. Introduce must therefore run first, because Assign uses its recyclerView. A touch listener
 * fades the picker label while the user drags and restores it 250 ms after release.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Adapters.NumberAdapter;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class RegisterCycleFragment extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    NumberAdapter adapter;

    /**
     * Keeps the label's fade-out from restarting on each move event until the delayed fade-in
     * clears it.
     */
    boolean isChangingAlpha;
    /**
     * Fling speed thresholds; each suffix is the number of items a faster fling skips. Comparisons
     * are strict, so exactly 2000 moves one item.
     */
    final static int VELOCITY_2 = 2000;
    final static int VELOCITY_3 = 2500;
    final static int VELOCITY_4 = 3000;
    final static int VELOCITY_6 = 4000;
    final static int VELOCITY_10 = 5200;

    public static RegisterCycleFragment newInstance(Integer cycleDays) {
        RegisterCycleFragment fragment = new RegisterCycleFragment();
        Bundle args = new Bundle();
        // With no cycle the key is absent, and Assign then reads 0.
        if(cycleDays!=null)
            args.putInt("cycle", cycleDays);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.purple_register_cycle_2, container, false);
        Introduce();
        Assign();
        final IScreenTracker screenTracker = (IScreenTracker) getActivity().getApplication();
        screenTracker.trackFragment("registerCycle");
        return rootView;
    }

    /**
     * Sets up the recycler, snap helper, adapter and touch listener; Assign depends on all of
     * them.
     */
    private void Introduce()
    {
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler);
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Same velocity-scaled snapping as the profile picker. The step count comes from the
        // velocity along the scroll axis; on this vertical list the direction comes from velocityY.
        // The result is clamped to the item range.
        LinearSnapHelper linearSnapHelper= new LinearSnapHelper(){

            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {

                // Snapping is measured from the item nearest the centre; with nothing laid out
                // there is no target.
                View centerView = findSnapView(layoutManager);
                if (centerView == null)
                    return RecyclerView.NO_POSITION;

                int position = layoutManager.getPosition(centerView);
                int targetPosition = -1;

                // faster flings skip more items
                int velocity = layoutManager.canScrollVertically() ? velocityY : velocityX;
                // For example, a downward fling of 3500 is above 3000 but not 4000, so it moves 4
                // items.
                int max=Math.abs( velocity)>VELOCITY_10?10:
                        Math.abs( velocity)>VELOCITY_6?6:
                                Math.abs( velocity)>VELOCITY_4?4:
                                        Math.abs( velocity)>VELOCITY_3?3:
                                                Math.abs( velocity)>VELOCITY_2?2:1;

                if (layoutManager.canScrollHorizontally()) {
                    if (velocityX < 0)
                        targetPosition = position-max;
                    else
                        targetPosition = position+max;
                }

                if (layoutManager.canScrollVertically()) {
                    if (velocityY < 0)
                        targetPosition = position-max;
                    else
                        targetPosition = position+max;
                }

                final int firstItem = 0;
                final int lastItem = layoutManager.getItemCount() - 1;

                // The target is clamped to the item range. From position 1, an upward fling of
                // -2200 gives 2 steps and a target of -1, clamped to 0.
                targetPosition = Math.min(lastItem, Math.max(targetPosition, firstItem));
                return targetPosition;
            }
        };
        linearSnapHelper.attachToRecyclerView(recyclerView);
        // Unlike the profile picker, the range here is exactly minCycle to maxCycle. The offsets
        // in Assign and getCycleDays assume this lower bound.
        adapter = new NumberAdapter(getContext(),android.padidar.madarsho.Singletons.ApplicationData.getInstance().getConstants(getContext()).minCycle, android.padidar.madarsho.Singletons.ApplicationData.getInstance().getConstants(getContext()).maxCycle, 1f, 1, 1, false, null, ContextCompat.getColor(getContext(), R.color.lightPurple),false,4);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // On lift, the label fades back in after 250 ms. Any other action fades it out
                // once, guarded by isChangingAlpha.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rootView.findViewById(R.id.pickerLabel).animate().alpha(1f);
                            isChangingAlpha = false;
                        }
                    }, 250);

                } else if (!isChangingAlpha) {
                    isChangingAlpha = true;
                    rootView.findViewById(R.id.pickerLabel).animate().alpha(0f);
                }
                // Returning false leaves the touch unconsumed, so the list still scrolls.
                return false;
            }
        });

    }
    private void Assign()
    {
        // getInt returns 0 for an absent key, and 0 is treated as no stored cycle. getArguments is
        // set whenever the fragment is made through newInstance.
        Integer cycle = getArguments().getInt("cycle");
        // The target is cycle + 2 - minCycle; with minCycle 21 and cycle 28 the list scrolls to
        // position 9. With no cycle it scrolls to position 3.
        if(cycle!=0)
            recyclerView.smoothScrollToPosition(cycle+2-android.padidar.madarsho.Singletons.ApplicationData.getInstance().getConstants(getContext()).minCycle);
        else
            recyclerView.smoothScrollToPosition(3);
    }
    /**
     * Reads the first, even partly, visible item: minCycle + position. With minCycle 21 and
     * position 7 the result is 28. Callers must wait until the view is created, since
     * linearLayoutManager is set in Introduce.
     */
    public int getCycleDays()
    {
       return android.padidar.madarsho.Singletons.ApplicationData.getInstance().getConstants(getContext()).minCycle+ linearLayoutManager.findFirstVisibleItemPosition();
    }



}
