package app.animation;

import android.animation.Animator;

import java.util.ArrayList;

/**
 * Owner of a group of animators: TrackingAnimatorListener keeps activeAnimators to the ones that
 * have started and not yet ended, and OneShotAnimatorListener calls finish when an animation ends.
 */
public class AnimationHost {

    public final ArrayList<Animator> activeAnimators = new ArrayList<>();
    public boolean finished = false;

    /**
     * Only sets the flag. Nothing here resets it or clears activeAnimators.
     */
    public void finish() {
        finished = true;
    }
}
