/*
 * Matches scheduled animations whose start is still ahead; once now reaches startTime the
 * animation stops matching here.
 */
package filter;

import com.brivavan.revisited.render.CardAnimation;

/**
 * Animations that have not started yet, such as cards waiting in the deck while dealing
 * (RENDER_ACTORS_NOT_STARTED_ANIMATING).
 */
public class MoveFilter implements AnimationFilter {
    @Override
    public boolean matches(CardAnimation animation, long now) {
        return animation.card != null && now < animation.startTime;
    }
}
