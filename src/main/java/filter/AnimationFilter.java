/*
 * Given a card's animation slot and the frame time, each filter answers whether that card belongs
 * to the pass.
 */
package filter;

import com.brivavan.revisited.render.CardAnimation;

/**
 * Picks the card animations that one render pass draws, from a card's animation slot and the
 * frame time.
 */
public interface AnimationFilter {
    boolean matches(CardAnimation animation, long now);
}
