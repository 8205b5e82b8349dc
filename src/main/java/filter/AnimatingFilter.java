/*
 * Matches an animation with a kind set whose window startTime <= now < endTime contains the frame
 * time.
 */
package filter;

import com.brivavan.revisited.render.CardAnimation;

/**
 * Animations running at the frame time (RENDER_ACTORS_CURRENTLY_ANIMATING).
 */
public class AnimatingFilter implements AnimationFilter {
    @Override
    public boolean matches(CardAnimation animation, long now) {
        return animation.card != null && animation.startTime <= now && now < animation.endTime;
    }
}
