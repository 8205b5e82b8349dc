/*
 * Matches only cards whose animation slot has no kind set, whatever the frame time.
 */
package filter;

import com.brivavan.revisited.render.CardAnimation;

/**
 * Cards with no animation, drawn at rest (RENDER_ACTORS_NOT_ANIMATED).
 */
public class MoveChecker implements AnimationFilter {
    @Override
    public boolean matches(CardAnimation animation, long now) {
        return animation.card == null;
    }
}
