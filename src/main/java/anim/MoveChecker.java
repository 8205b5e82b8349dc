/*
 * Accepts MOVE_CARD and MOVE_AND_TURN animations, so a card that turns while it moves still counts
 * as moving, and only while startTime <= now < endTime, with the end excluded.
 */
package anim;

import com.brivavan.revisited.render.CardAnimation;
import com.brivavan.revisited.render.CardTable;

import filter.AnimationFilter;

/**
 * A card that is moving at the frame time, with or without a turn.
 */
public class MoveChecker implements AnimationFilter {
    @Override
    public boolean matches(CardAnimation animation, long now) {
        return (animation.card == CardTable.CardAnimation.MOVE_CARD || animation.card == CardTable.CardAnimation.MOVE_AND_TURN)
                && animation.startTime <= now && now < animation.endTime;
    }
}
