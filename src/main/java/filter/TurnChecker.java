/*
 * Matches an animation only while it still holds a card and the clock has reached or passed its
 * end time.
 */
package filter;

import com.brivavan.revisited.render.CardAnimation;

/**
 * Animations that have ended but are not cleared yet (RENDER_ACTORS_FINISHED_ANIMATING).
 */
public class TurnChecker implements AnimationFilter {
    @Override
    public boolean matches(CardAnimation animation, long now) {
        return animation.card != null && now >= animation.endTime;
    }
}
