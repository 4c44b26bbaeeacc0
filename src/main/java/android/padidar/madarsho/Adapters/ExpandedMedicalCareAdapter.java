/*
 * Lists prenatal care items as collapsible cards with a title, HTML explanation, an optional web
 * link and a done button with a tick. Whether an item is done is worked out on each bind by
 * looking for its id among the current user's prenatal cares in ThisUser. Pressing done on a done
 * item removes it from those cares and redraws the list; on an item not yet done it opens a
 * TodayInfoDialogFragmentSmall to confirm. confirmed() redraws the list when given a
 * ConfirmedEvent. Tapping a card's top area animates its explanation area open or closed and turns
 * the arrow.
 */
package android.padidar.madarsho.Adapters;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.padidar.madarsho.Activities.WebActivity;
import android.padidar.madarsho.DialogFragments.TodayInfoDialogFragmentSmall;
import android.padidar.madarsho.Dtos.SubDtos.Content;
import android.padidar.madarsho.Dtos.SubDtos.UserPrenatalCare;
import android.padidar.madarsho.Events.ConfirmedEvent;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.MyAppSeeHelper;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ExpandedMedicalCareAdapter extends RecyclerView.Adapter<ExpandedMedicalCareAdapter.ViewHolder> {
    final ArrayList<Content> mDataset;
    final Activity ctx;
    /**
     * Last confirmation dialog created; replaced each time done is pressed on an item not yet
     * done.
     */
    TodayInfoDialogFragmentSmall dialog;
    final FragmentManager fragmentManager;


    public static class ViewHolder extends RecyclerView.ViewHolder {

        final View expand, explanationRelative, viewMore;
        final View root;
        final TextView header;
        final TextView explanation;
        final Button done;
        final ImageView tick;
        /**
         * Open or closed flag kept on the holder, not the item, and not reset on bind, so it stays
         * with the holder when it is recycled for another item.
         */
        boolean isExpanded;


        public ViewHolder(View v) {
            super(v);

            expand = v.findViewById(R.id.expand);
            explanationRelative = v.findViewById(R.id.expandRelative);
            viewMore = v.findViewById(R.id.viewMore);
            header = (TextView) v.findViewById(R.id.headerText);
            explanation = (TextView) v.findViewById(R.id.explanationText);
            done = (Button) v.findViewById(R.id.doneButton);
            root = v.findViewById(R.id.topRelative);
            tick = (ImageView) v.findViewById(R.id.tick);
            isExpanded = false;
        }
    }

    /**
     * Rebinds every row so each done state is read again from ThisUser.
     */
    public void confirmed(ConfirmedEvent event) {
        notifyDataSetChanged();
    }


    public ExpandedMedicalCareAdapter(Activity ctx, ArrayList<Content> dataset, FragmentManager fragmentManager) {
        mDataset = dataset;
        this.ctx = ctx;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public ExpandedMedicalCareAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                    int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_purple_expanded_medical_care, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Content prenatalCare = mDataset.get(position);
        holder.header.setText(prenatalCare.title);
        // Empty text clears the explanation so a recycled holder does not keep an earlier item's
        // text.
        if (!TextUtils.isEmpty(prenatalCare.text))
            holder.explanation.setText(Html.fromHtml(prenatalCare.text));
        else
            holder.explanation.setText("");
        // The link is shown only when the item has a url and MyBuildManager.hasWebPage() allows
        // web pages.
        if (!TextUtils.isEmpty(prenatalCare.url) && MyBuildManager.hasWebPage()) {
            holder.viewMore.setVisibility(View.VISIBLE);
            holder.viewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.ChangeActivitySlide(ctx, WebActivity.class,"url",prenatalCare.url,false,true,false);
                }
            });
        } else {
            holder.viewMore.setVisibility(View.GONE);
        }
        // whether the user has already marked this care as done
        boolean i = false;
        // A null list of cares means nothing is done; the loop walks a copy, so changes to the
        // user's list during the loop do not disturb it.
        if (ThisUser.getInstance().user.prenatalCares != null)
            for (UserPrenatalCare pc : new ArrayList<>(ThisUser.getInstance().user.prenatalCares))
                if (pc.prenatalCareId == prenatalCare.id) {
                    i = true;
                    break;
                }
        // Fixed at bind time for the listener below; the listener sees this value until the next
        // rebind.
        final boolean finalIsChecked = i;

        holder.done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAppSeeHelper.enteredDailyData("medicalCareExpanded");
                if (finalIsChecked) {
                    ThisUser.getInstance().removeFromPrenatalCares(prenatalCare.id,ctx);
                    notifyDataSetChanged();
                } else {
                    // The dialog gets a fixed prefix joined with the care title, plus the row
                    // position and the care id.
                    dialog = TodayInfoDialogFragmentSmall.newInstance("تایید انجام " + prenatalCare.title, position, prenatalCare.id);
                    // A dialog is shown only when the manager has no fragment tagged "tag1".
                    if (fragmentManager.findFragmentByTag("tag1") == null) {
                        dialog.show(fragmentManager, "tag1");
                    }
                }
            }
        });

        // Tick icon and button colors are set in both branches so recycled holders show the state
        // of the current item.
        if (finalIsChecked) {
            holder.tick.setImageResource(R.drawable.symbols_checked);
            holder.done.setTextColor(Color.WHITE);
            holder.done.setBackgroundColor(ContextCompat.getColor(ctx, R.color.sabz2));
        } else {
            holder.tick.setImageResource(R.drawable.symbols_not_checked);
            holder.done.setTextColor(Color.DKGRAY);
            holder.done.setBackgroundColor(Color.parseColor("#E7E7E7"));
        }

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The open target is the explanation's current height plus the tick's height: 300
                // px of text and a 48 px tick animate the area from 0 to 348 px.
                final float px = holder.explanation.getHeight();
                // Flipped first, so the branch below acts on the new state.
                holder.isExpanded = !holder.isExpanded;

                if (holder.isExpanded) {

                    holder.expand.animate().rotation(180f).setDuration(200);

                    ValueAnimator anim = ValueAnimator.ofInt(0, (int) px + holder.tick.getHeight());
                    final ViewGroup.LayoutParams layoutParams = holder.explanationRelative.getLayoutParams();
                    // Each frame writes the animated height into the same LayoutParams and sets
                    // them back, so the view lays out again at the new height.
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int val = (Integer) valueAnimator.getAnimatedValue();
                            layoutParams.height = val;
                            holder.explanationRelative.setLayoutParams(layoutParams);
                        }
                    });
                    anim.setDuration(150);
                    anim.start();
                } else {
                    holder.expand.animate().rotation(0f).setDuration(200);

                    // Closing starts from the area's present height, so a partly open area shrinks
                    // from where it is.
                    ValueAnimator anim = ValueAnimator.ofInt(holder.explanationRelative.getHeight(), 0);
                    final ViewGroup.LayoutParams layoutParams = holder.explanationRelative.getLayoutParams();
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int val = (Integer) valueAnimator.getAnimatedValue();
                            layoutParams.height = val;
                            holder.explanationRelative.setLayoutParams(layoutParams);
                        }
                    });
                    anim.setDuration(250);
                    anim.start();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
