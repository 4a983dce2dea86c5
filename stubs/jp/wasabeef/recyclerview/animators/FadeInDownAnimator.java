// Stand-in for the recyclerview-animators library's FadeInDownAnimator: items fade in while dropping from a quarter of their height above, and fade out rising there.
package jp.wasabeef.recyclerview.animators;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Unlike the library's class, this has no constructor that takes an Interpolator.
 */
public class FadeInDownAnimator extends BaseItemAnimator {

    @Override
    protected void animateRemoveImpl(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        ViewCompat.animate(view).translationY(-view.getHeight() * 0.25f).alpha(0f)
                .setDuration(getRemoveDuration())
                .setInterpolator(mInterpolator)
                .setListener(new DefaultRemoveVpaListener(holder))
                .start();
    }

    @Override
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        view.setTranslationY(-view.getHeight() * 0.25f);
        view.setAlpha(0f);
    }

    @Override
    protected void animateAddImpl(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        ViewCompat.animate(view).translationY(0f).alpha(1f)
                .setDuration(getAddDuration())
                .setInterpolator(mInterpolator)
                .setListener(new DefaultAddVpaListener(holder))
                .start();
    }
}
