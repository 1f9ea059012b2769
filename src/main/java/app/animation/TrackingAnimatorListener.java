package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.collection.ArrayMap;

/**
 * Листенер, который при старте animator'а добавляет его в активный набор owner'а,
 * а после завершения убирает его из registry и из этого набора.
 */
public class TrackingAnimatorListener extends AnimatorListenerAdapter {

    public final AnimationHost owner;
    public final ArrayMap registry;

    public TrackingAnimatorListener(AnimationHost owner, ArrayMap registry) {
        this.owner = owner;
        this.registry = registry;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Runs on every end, including cancel, so the animator leaves both the registry and the
        // active set whichever way it stops.
        registry.remove(animator);
        owner.activeAnimators.remove(animator);
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Added only on start, so an animator that never starts is never in the active set.
        owner.activeAnimators.add(animator);
    }
}
