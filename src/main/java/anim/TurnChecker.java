/*
 * Matches only TURN_CARD animations inside the window startTime <= now < endTime; a card that
 * moves and turns at once is matched by MoveChecker instead.
 */
package anim;

import com.brivavan.revisited.render.CardAnimation;
import com.brivavan.revisited.render.CardTable;

import filter.AnimationFilter;

/**
 * A card that is turning in place at the frame time.
 */
public class TurnChecker implements AnimationFilter {
    @Override
    public boolean matches(CardAnimation animation, long now) {
        return animation.card == CardTable.CardAnimation.TURN_CARD
                && animation.startTime <= now && now < animation.endTime;
    }
}
