package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Одноразовый листенер: после первого конца вызывает finish у owner'а
 * и удаляет сам себя из animator'а.
 */
public class OneShotAnimatorListener extends AnimatorListenerAdapter {

    public final AnimationHost owner;

    public OneShotAnimatorListener(AnimationHost owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // finish runs before the listener is removed, so it fires exactly once per registration.
        owner.finish();
        animator.removeListener(this);
    }
}
