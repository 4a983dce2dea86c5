// Stand-in for the recyclerview-animators library's BaseItemAnimator: item adds and removes run the subclass's view animations; moves and changes are DefaultItemAnimator's.
package jp.wasabeef.recyclerview.animators;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

public abstract class BaseItemAnimator extends DefaultItemAnimator {

    protected Interpolator mInterpolator = new LinearInterpolator();

    private final ArrayList<RecyclerView.ViewHolder> mPendingRemovals = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> mPendingAdditions = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> mRemoveAnimations = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> mAddAnimations = new ArrayList<>();

    /**
     * Animates the holder's view out, with a DefaultRemoveVpaListener.
     */
    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    /**
     * Puts the holder's view where its add animation starts.
     */
    protected abstract void preAnimateAddImpl(RecyclerView.ViewHolder holder);

    /**
     * Animates the holder's view in, with a DefaultAddVpaListener.
     */
    protected abstract void animateAddImpl(RecyclerView.ViewHolder holder);

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        mPendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        clear(holder.itemView);
        preAnimateAddImpl(holder);
        mPendingAdditions.add(holder);
        return true;
    }

    /**
     * Removes start at once, adds after the removes' duration when there are removes.
     */
    @Override
    public void runPendingAnimations() {
        boolean removals = !mPendingRemovals.isEmpty();
        super.runPendingAnimations();

        for (RecyclerView.ViewHolder holder : new ArrayList<>(mPendingRemovals)) {
            mRemoveAnimations.add(holder);
            animateRemoveImpl(holder);
        }
        mPendingRemovals.clear();

        if (!mPendingAdditions.isEmpty()) {
            final ArrayList<RecyclerView.ViewHolder> additions = new ArrayList<>(mPendingAdditions);
            mPendingAdditions.clear();
            mAddAnimations.addAll(additions);
            Runnable adder = new Runnable() {
                @Override
                public void run() {
                    for (RecyclerView.ViewHolder holder : additions) {
                        // skip those ended meanwhile
                        if (mAddAnimations.contains(holder)) {
                            animateAddImpl(holder);
                        }
                    }
                }
            };
            // Adds wait only for the removes' duration here; the library's BaseItemAnimator, like
            // DefaultItemAnimator, also waits out the longer of the pending move and change
            // durations before it starts adds.
            if (removals) {
                ViewCompat.postOnAnimationDelayed(additions.get(0).itemView, adder, getRemoveDuration());
            } else {
                adder.run();
            }
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        ViewCompat.animate(view).cancel();
        if (mPendingRemovals.remove(holder) | mRemoveAnimations.remove(holder)) {
            clear(view);
            dispatchRemoveFinished(holder);
        }
        if (mPendingAdditions.remove(holder) | mAddAnimations.remove(holder)) {
            clear(view);
            dispatchAddFinished(holder);
        }
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        boolean ours = !mPendingRemovals.isEmpty() || !mPendingAdditions.isEmpty()
                || !mRemoveAnimations.isEmpty() || !mAddAnimations.isEmpty();
        boolean theirs = super.isRunning();
        ArrayList<RecyclerView.ViewHolder> holders = new ArrayList<>(mPendingRemovals);
        holders.addAll(mRemoveAnimations);
        holders.addAll(mPendingAdditions);
        holders.addAll(mAddAnimations);
        for (RecyclerView.ViewHolder holder : holders) {
            endAnimation(holder);
        }
        super.endAnimations();
        if (ours && !theirs) {
            // DefaultItemAnimator had nothing to end, so it does not report the end itself
            dispatchAnimationsFinished();
        }
    }

    @Override
    public boolean isRunning() {
        return !mPendingRemovals.isEmpty() || !mPendingAdditions.isEmpty()
                || !mRemoveAnimations.isEmpty() || !mAddAnimations.isEmpty() || super.isRunning();
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Puts a view back to how it stands when no animation is on it.
     */
    private static void clear(View view) {
        view.setAlpha(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setRotation(0f);
        view.setRotationX(0f);
        view.setRotationY(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
    }

    protected class DefaultAddVpaListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder mViewHolder;

        public DefaultAddVpaListener(RecyclerView.ViewHolder holder) {
            mViewHolder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchAddStarting(mViewHolder);
        }

        @Override
        public void onAnimationEnd(View view) {
            ViewCompat.animate(view).setListener(null);
            clear(view);
            if (mAddAnimations.remove(mViewHolder)) {
                dispatchAddFinished(mViewHolder);
                dispatchFinishedWhenDone();
            }
        }

        @Override
        public void onAnimationCancel(View view) {
            clear(view);
        }
    }

    protected class DefaultRemoveVpaListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder mViewHolder;

        public DefaultRemoveVpaListener(RecyclerView.ViewHolder holder) {
            mViewHolder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchRemoveStarting(mViewHolder);
        }

        @Override
        public void onAnimationEnd(View view) {
            ViewCompat.animate(view).setListener(null);
            clear(view);
            if (mRemoveAnimations.remove(mViewHolder)) {
                dispatchRemoveFinished(mViewHolder);
                dispatchFinishedWhenDone();
            }
        }

        @Override
        public void onAnimationCancel(View view) {
            clear(view);
        }
    }
}
