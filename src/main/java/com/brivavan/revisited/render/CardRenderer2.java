package com.brivavan.revisited.render;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import anim.MoveChecker;
import anim.TurnChecker;
import filter.AnimationFilter;
import com.brivavan.revisited.render.CardTable.CardAnimation;
import com.brivavan.revisited.render.CardTable.HintColor;
import com.brivavan.revisited.render.CardTable.RenderPhase;
import com.brivavan.revisited.render.element.CenteredImageElement;
import com.brivavan.revisited.render.element.FrameSequenceElement;
import com.brivavan.revisited.render.element.HighlightElement;
import com.brivavan.revisited.render.element.OutlineElement;
import com.brivavan.revisited.render.element.RoundedFrameElement;
import com.brivavan.revisited.render.element.TableauElement;
import com.brivavan.revisited.render.element.TextElement;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.util.FastMath;
import game.state.GameState.PileType;
import game.state.GameState.SpreadMode;

/**
 * Card renderer that draws cards, piles, labels and hints from a {@link BitmapCache}.
 */
public class CardRenderer2 extends CardRenderer {

    /**
     * These paints are static, so every renderer shares them; the static block configures them
     * once.
     */
    private static final Paint dimPaint = new Paint();
    private static final Paint opaquePaint = new Paint();
    private static final Paint hintPaint = new Paint();

    // Hint blink cycle and the part of it in which the hint is shown.
    private static final long HINT_CYCLE = 700;
    /**
     * The hint shows while now % HINT_CYCLE <= HINT_ON, so it is on for 401 and off for 299 of
     * every 700.
     */
    private static final long HINT_ON = 400;

    // Debug: set true to draw clip rectangles.
    private static boolean debugRects = false;

    static {
        hintPaint.setStyle(Paint.Style.FILL);
        hintPaint.setColor(Color.YELLOW);
        // Alpha 100 keeps the yellow fill translucent, so the card stays visible under the hint.
        hintPaint.setAlpha(100);
        dimPaint.setAlpha(180);
        opaquePaint.setAlpha(255);
    }

    protected BitmapCache table = null;

    // Reusable per-frame objects (avoid allocation in onDraw).
    private final Matrix tempMatrix = new Matrix();
    /**
     * Four corners as x,y pairs, the layout setPolyToPoly reads with a count of 4.
     */
    private final float[] srcPoints = new float[8];
    private final float[] dstPoints = new float[8];
    /**
     * Shared by drawHintAt, drawBadgeAt, drawTextAt, drawStackBase and drawTopCard; its contents
     * hold only until the next of these calls.
     */
    private final Rect tempRect = new Rect();

    // Reusable elements for hints, labels, badges and counters.
    private final HighlightElement hintElement;
    private final TextElement textElement;
    private final CenteredImageElement badgeElement;
    private final FrameSequenceElement counterElement;

    private final MoveChecker moveChecker = new MoveChecker();
    private final TurnChecker turnChecker = new TurnChecker();

    /**
     * The cache is read at once for the element glow sets and card backs, so it must not be null.
     */
    public CardRenderer2(BitmapCache cache) {
        table = cache;
        hintElement = new HighlightElement(new Rect());
        textElement = new TextElement(new Rect(), cache.outerGlowSets);
        badgeElement = new CenteredImageElement(new Rect(), cache.outerGlowSets);
        counterElement = new FrameSequenceElement(new Rect(), cache.cardBacks);
    }

    // ---- Listener ----

    private CardFrameListener listener = null;

    // ---- temp geometry for drag computations ----

    private final Rect hintRect = new Rect();

    // ---- drawing methods ----
    protected void drawCardBitmap(int card, Matrix matrix, boolean faceUp, boolean drawFrame, int variant, boolean dimOrNarrow, Canvas canvas, Rect clipRect) {
        // Draws one card with the given matrix. A clip rect, when given, limits drawing to the
        // part of the card that is not covered.
        Bitmap bmp;
        if (faceUp) {
            bmp = table.getCardFace(Cards.suitOf(card), Cards.rankOf(card), drawFrame, variant, dimOrNarrow);
            // Unclipped face-up cards get the drawFrame variant drawn underneath first.
            if (!drawFrame && clipRect == null) {
                // The inner call passes drawFrame true, so this recursion stops after one level.
                drawCardBitmap(card, matrix, faceUp, true, variant, dimOrNarrow, canvas, clipRect);
            }
        } else {
            bmp = table.boardBitmap;
        }

        // Do the actual blitting.
        // If we have a clip rect, add it.
        if (clipRect != null) {
            // Blit with clipping.
            canvas.save();
            // save and restore keep the clip to this one card.
            canvas.clipRect(clipRect, Region.Op.INTERSECT);
            canvas.drawBitmap(bmp, matrix, null);
            canvas.restore();
        } else {
            // Blit without clipping.
            canvas.drawBitmap(bmp, matrix, null);
        }

        // Drag' n drop debug info.
        if (debugRects && clipRect != null) {
            // Shows the clip area in the hint colour; only runs when debugRects is set.
            canvas.drawRect(clipRect, hintPaint);
        }
    }

    public CardFrameListener getListener() {
        return listener;
    }

    protected void drawHintAt(int px, int py, HintColor hint, Canvas canvas, Resources resources) {
        tempRect.left = px;
        tempRect.top = py;
        tempRect.right = px + table.cardWidth;
        tempRect.bottom = py + table.cardHeight;
        drawHintInRect(tempRect, hint, canvas, resources);
    }

    protected void drawHintInRect(Rect destRect, HintColor hint, Canvas canvas, Resources resources) {
        hintElement.setBoundsFrom(destRect);
        hintElement.setColor(hint.color);
        hintElement.draw(canvas, table, resources);
    }

    public void drawIconCentered(Canvas canvas, Rect destRect, boolean decorated) {
        Bitmap bm = null;
        Paint blitPaint = null;

        if (decorated) {
            bm = table.blankCardBitmap;
            blitPaint = opaquePaint;
        } else {
            bm = table.placeholderBitmap;
            blitPaint = dimPaint;
        }

        // Centred horizontally and aligned to the rect's top; both bitmaps must be loaded.
        int offset = bm.getWidth() / 2;
        canvas.drawBitmap(bm, destRect.centerX() - offset, destRect.top, blitPaint);
    }

    protected void drawBadgeAt(int px, int py, int badge, Canvas canvas, Resources res) {
        tempRect.left = px;
        tempRect.top = py;
        tempRect.right = px + table.cardWidth;
        tempRect.bottom = py + table.cardHeight;
        badgeElement.setBoundsFrom(tempRect);
        badgeElement.setImage(table.getRankIcon(badge));
        badgeElement.draw(canvas, table, res);
    }

    public void drawCardInRect(CardViewState card, Rect _tempRect, Canvas canvas, boolean bold, Resources res) {
        // Unlike the reused hint, text and badge elements, these are new on every call.
        OutlineElement frameElement = new OutlineElement(_tempRect);
        RoundedFrameElement faceElement = new RoundedFrameElement(_tempRect);
        TableauElement element = table.createCardElement(table.suitToIndex(Cards.suitOf(card.displayX)),
                table.rankToIndex(Cards.rankOf(card.displayX)),
                true, _tempRect, bold, -1, false);
        // Order matters: frame, then outline, then the face drawn on top.
        faceElement.draw(canvas, table, res);
        frameElement.draw(canvas, table, res);
        element.draw(canvas, table, res);
    }

    protected void drawTextAt(int px, int py, String text, Canvas canvas, Resources res, int textAlpha) {
        tempRect.left = px;
        tempRect.top = py;
        tempRect.right = px + table.cardWidth;
        tempRect.bottom = py + table.cardHeight;
        textElement.setBoundsFrom(tempRect);
        // Text alpha is scaled to 75%, so 255 becomes 191.
        textElement.setText(text, (int) (textAlpha * 0.75f));
        textElement.draw(canvas, table, res);
    }

    public void notifyAnimationStart(CardAnimation anm, long time) {
        // Read the field once, so the null check and the call see the same listener.
        CardFrameListener l = listener;
        if (l != null) {
            l.onFrame(anm, time);
        }
    }

    /*
     * Returns the clip rectangle for a card whose card above (aboveIdx) lies in the same
     * column and is moving or being dragged, or null if there is none.
     */
    private Rect computeDragRect(int aboveIdx, int cardIdx, CardViewState[] cardInfo, long currentTime) {
        // 0xFF marks the end of a chain, that is, no card.
        if (aboveIdx == 0xFF || cardIdx == 0xFF) {
            return null;
        }

        CardViewState dragInfo = cardInfo[cardIdx];
        CardViewState stackInfo = cardInfo[aboveIdx];

        // Both cards must be shown and lie in the same column.
        if (stackInfo.animating
                || dragInfo.animating
                || stackInfo.fromPile != dragInfo.fromPile)
            return null;

        // Look for a moving card above.
        boolean animOk = moveChecker.matches(stackInfo.animation, currentTime);
        int snapshotY, spriteY;
        spriteY = stackInfo.fromIndex;
        snapshotY = dragInfo.fromIndex;
        // Look for DRAG animation.
        boolean drawDragRect = false;
        int dragDx = 0;
        int dragDy = 0;
        // A dragged card always gets a clip, even when no card above is moving.
        if (dragInfo.animation.card == CardAnimation.DRAG) {
            // The rectangle follows the drag offset.
            dragDx = dragInfo.animation.frameCount;
            dragDy = dragInfo.animation.lastFrame;
            drawDragRect = true;
            animOk = true;
        }

        if (animOk) {
            // From this card's top down to the card above, plus 4 * densityMultiplier.
            hintRect.set(dragInfo.fromPile, snapshotY, dragInfo.fromPile + table.cardWidth,
                    spriteY - snapshotY + snapshotY + (int) (4 * table.densityMultiplier));
            if (drawDragRect) {
                hintRect.offset(dragDx, dragDy);
            }
            // The bottom works out to spriteY + 4 * densityMultiplier, plus 4: snapshotY 100,
            // spriteY 130 and multiplier 2 give top 100 and bottom 142, both moved by any drag
            // offset.
            hintRect.bottom += 4;
            // This returns the shared hintRect, so the caller must use it before calling again.
            return hintRect;
        }
        return null;
    }

    /*
     * Returns the hint to display for the hint at time 'now'
     */
    private HintColor hintStateAt(long now) {
        // Example: now 650 gives 650 % 700 = 650 > 400, so no hint; now 750 gives 50, so the hint
        // shows.
        return (now % (HINT_CYCLE) <= HINT_ON) ? HintColor.HINT : null;
    }

    /*
     * Returns true if card 'idx' is moving or turning while it sits at (stackX, stackY).
     */
    private boolean isCardHidden(int idx, CardViewState[] cardInfo, int stackX, int stackY, long currentTime) {
        if (idx != 0xFF) {
            CardViewState info = cardInfo[idx];
            // A card that is not drawn covers nothing.
            if (info.animating) {
                return false;
            }

            // A card only counts as covering when it is moving or turning and sits exactly on the
            // given spot.
            if (moveChecker.matches(info.animation, currentTime) ||
                    turnChecker.matches(info.animation, currentTime)) {
                if (info.fromPile == stackX &&
                        info.fromIndex == stackY) {
                    return true;
                }
            }
        }
        return false;
    }

    private void applyTurnScale(float frame, Matrix xfrm) {
        // Scale the card up to 1.3 halfway through the animation, around the card centre.
        float sine = FastMath.fastSin(frame * 3.1415927f);
        // sin(pi * frame) is 0 at both ends and 1 at frame 0.5, so the scale runs 1.0 to 1.3 and
        // back.
        float fct = 1 + 0.3f * sine;
        // The pivot is in card-local space, because drawMovingCard adds the screen translation
        // afterwards.
        xfrm.postScale(fct, fct, table.halfCardWidth, table.halfCardHeight);
    }

    /*
     * Sets the listener told when animations start.
     */
    public void setListener(CardFrameListener l) {
        listener = l;
    }

    /**
     * Draws one card at time now and returns true while more frames are needed. forceDecorated
     * draws the card at rest and ignores its animation.
     */
    @Override
    public boolean drawMovingCard(CardSprite sprite, int sx, CardViewState info, int spriteIndex, CardViewState[] cardInfo,
                                  long now, int xShift, int yShift, boolean forceDecorated, Canvas cnvs, Rect clipRect, Resources resources) {
        int px = info.fromPile;
        int py = info.fromIndex;
        boolean faceUp = info.faceUp;

        boolean moreFrames = false;
        boolean drawCard = true;

        // Prepare to draw the card.
        tempMatrix.reset();
        // Prepare next card position, face up/down, and animation if we currently have one.
        HintColor mark = info.animation.pendingStyle;
        CardAnimation anm = info.animation.card;
        if (anm != null && !forceDecorated) {
            // The animation's dragX/dragY replace the resting position; the slide offsets are
            // relative to this point.
            px = info.animation.dragX;
            py = info.animation.dragY;
            boolean endValue = info.animation.dragged;
            long startTime = info.animation.startTime;
            long endTime = info.animation.endTime;

            long total = endTime - startTime;
            long spent = now - startTime;

            // This branch also takes zero-length animations, so the running branch never divides
            // by zero.
            if (now >= endTime) {
                // Finish the animation and continue with the state after animation.
                info.animation.faceUp = true;
                faceUp = endValue;
                drawCard = true;
                moreFrames = false;
            } else if (now < startTime) {
                // Not started yet: wait at the start offset with the face shown before any turn.
                px += info.animation.initDx;
                py += info.animation.initDy;

                if (anm == CardAnimation.MOVE_AND_TURN ||
                        anm == CardAnimation.TURN_CARD) {
                    // A turn has not happened yet, so the face opposite the end state is shown.
                    faceUp = !endValue;
                } else {
                    faceUp = endValue;
                }
                drawCard = true;
                moreFrames = true;
            } else {
                // Notify the listener the animation started
                if (!info.animation.active) {
                    notifyAnimationStart(anm, now);
                    info.animation.active = true;
                }

                // The animation is running now.
                faceUp = endValue;
                drawCard = true;
                moreFrames = true;
                // Here startTime <= now < endTime, so total > 0 and u lies in [0, 1).
                float u = ((float) spent) / total;

                switch (anm) {
                    case MOVE_CARD: {
                        applySlide(info, u, tempMatrix);
                        // A plain move also gets the turn scale, so the card swells mid-flight.
                        applyTurnScale(u, tempMatrix);
                        break;
                    }
                    case MOVE_AND_TURN: {
                        // applyFlip sets the matrix through setPolyToPoly, which replaces it, so
                        // it must run before the slide and the scale.
                        faceUp = applyFlip(info, u, endValue, tempMatrix);
                        applySlide(info, u, tempMatrix);
                        applyTurnScale(u, tempMatrix);
                        break;
                    }
                    case TURN_CARD: {
                        faceUp = applyFlip(info, u, endValue, tempMatrix);
                        applyTurnScale(u, tempMatrix);
                        break;
                    }
                    case HIDE_CARD: {
                        drawCard = false;
                        break;
                    }
                    case CARD_HINT: {
                        // The blink is timed from the animation start, not from the absolute
                        // clock.
                        mark = hintStateAt(spent);
                        break;
                    }
                    case DRAG: {
                        // frameCount and lastFrame serve as the drag x and y offsets.
                        tempMatrix.postTranslate(info.animation.frameCount, info.animation.lastFrame);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
        // Draw the card and its hint, if any.
        drawCard = drawCard && !info.animating;

        int left = px + xShift;
        int top = py + yShift;
        // A card flagged animating is skipped, whatever its animation computed.
        if (drawCard) {
            // The screen translation comes last, so the flip and scale stay in card-local space.
            tempMatrix.postTranslate(left, top);
            // The framed bitmap is used for the pile's top card, or when the card above is
            // animating.
            drawCardBitmap(info.displayX, tempMatrix, faceUp, isAnimatingAbove(info, cardInfo, sprite, spriteIndex, now), sprite.imageVariant, sprite.faceUp2, cnvs, clipRect);
            if (mark != null) {
                drawHintAt(px, py, mark, cnvs, resources);
            }
        }
        return moreFrames;
    }

    @Override
    public boolean drawAnimatedStack(CardSprite sprite, int sx, CardViewState[] cardInfo, AnimationFilter filter,
                                     long now, Canvas cnvs, RenderPhase phase, Resources resources) {
        if (sprite.visibility == SpreadMode.NONE) {
            return false;
        }

        boolean moreFrames = false;
        int cardIdx = sprite.headIndex;
        // Walks the chain from head to top through targetX until 0xFF; a cyclic chain would never
        // end.
        while (cardIdx != 0xFF) {
            CardViewState info = cardInfo[cardIdx];

            boolean accept = filter.matches(info.animation, now);
            if (accept) {
                int nextTargetIdx = info.targetX;
                int fromIdx = cardIdx;
                int fromPile = info.fromPile;
                int fromIndex = info.fromIndex;

                boolean drawCard = true;
                Rect clipRect = null;
                boolean forceDecorated = false;

                // nextTargetIdx is the card directly above this one.
                if (isCardHidden(nextTargetIdx, cardInfo, fromPile, fromIndex, now)) {
                    // The card above covers this one while it moves or turns.
                    drawCard = false;
                } else {
                    // Clip to the area uncovered by a moving or dragged card above, if any.
                    Rect exceptionalClipRect = computeDragRect(nextTargetIdx, fromIdx, cardInfo, now);
                    // Clipping to a zero-height rect would draw nothing, so it is treated as no
                    // clip.
                    if (exceptionalClipRect != null && exceptionalClipRect.height() == 0) {
                        exceptionalClipRect = null;
                    }
                    if (exceptionalClipRect != null) {
                        clipRect = exceptionalClipRect;
                    }
                }

                // Finally, draw it
                if (drawCard) {
                    // forceDecorated is always false here, so animations apply.
                    moreFrames |=
                            drawMovingCard(sprite, sx, info, fromIdx, cardInfo, now, 0, 0, forceDecorated, cnvs, clipRect, resources);
                }
            }
            cardIdx = info.targetX;
        }
        return moreFrames;
    }


    @Override
    public void drawStackBase(int left, int top, int count, Canvas cnvs, Resources resources) {
        Rect r = tempRect;
        r.left = left;
        r.top = top;
        // A fixed 53 x 32 box that is not scaled by densityMultiplier.
        r.right = left + 53;
        r.bottom = top + 32;
        counterElement.setBoundsFrom(r);
        // The pile count picks the frame directly.
        counterElement.setFrame(count);
        counterElement.draw(cnvs, table, resources);
    }

    @Override
    public void drawStackCards(CardSprite sprite, CardViewState[] cardInfo, long now, Canvas cnvs, Resources resources) {

        if (
                sprite.visibility == SpreadMode.NONE
                        || sprite.visibility == SpreadMode.TOP_HIDDEN) {
            return;
        }
        // Pick the base bitmap for the pile type.
        Bitmap bmp = this.table.emptySlotBitmap;

        // A null pile type keeps emptySlotBitmap.
        PileType pileType = sprite.pileType;
        if (pileType != null) {
            switch (pileType) {
                case DECK:
                    bmp = table.hintBitmap;
                    break;
                case STOCK:
                    bmp = table.focusBitmap;
                    break;
                case WASTE:
                    bmp = table.selectedBitmap;
                    break;
                case FOUNDATION:
                    bmp = table.highlightBitmap;
                    break;
                default:
                    bmp = this.table.emptySlotBitmap;
                    break;
            }
        }
        // The base is hidden while the head card moves or turns on the pile's own origin.
        boolean baseVisible = !isCardHidden(sprite.headIndex, cardInfo, sprite.left, sprite.top, now);
        if (baseVisible) {
            cnvs.drawBitmap(bmp, sprite.left, sprite.top, null);

            // A badge of 0 means none.
            if (sprite.badgeValue != 0) {
                drawBadgeAt(sprite.left, sprite.top, sprite.badgeValue, cnvs, resources);
            }
        }
    }

    @Override
    public void drawCardFace(CardSprite sprite, boolean enabled, Canvas cnvs, Resources resources) {
        String suffix = sprite.label;
        // The label is drawn only for non-empty piles and only when disabled.
        if (suffix != null && !sprite.isEmpty()) {
            if (!enabled) {
                drawTextAt(sprite.left, sprite.top, suffix, cnvs, resources, 255);
            }

        }
    }

    @Override
    public boolean drawTopCard(CardSprite sprite, CardViewState[] cardInfo, long now, Canvas cnvs, Resources resources) {
        boolean moreFrames = false;
        // Draw the pile's hint; it blinks while a hint animation runs.
        HintColor mark = sprite.hint;
        CardAnimation topHint = sprite.card;
        if (topHint == CardAnimation.CARD_HINT) {
            long startTime = sprite.startTime;
            long endTime = sprite.endTime;

            long spent = now - startTime;
            // Frames keep being requested until endTime, even before the start; until then the
            // steady sprite.hint is drawn.
            boolean pending = true;
            if (now >= endTime) {
                sprite.faceUp = true;
                pending = false;
            } else if (now >= startTime) {
                // The animation is running now.
                moreFrames = true;
            }
            // moreFrames is only true once now >= startTime, so spent is never negative here.
            if (moreFrames) {
                mark = hintStateAt(spent);
            }
            moreFrames = pending;
        }
        if (mark != null) {
            sprite.computeBounds(tempRect, table.cardWidth, table.cardHeight, cardInfo);
            drawHintInRect(tempRect, mark, cnvs, resources);
        }
        return moreFrames;
    }

    public void drawBackground(Canvas canvas) {
        if (table.cardBackBitmap != null) {
            canvas.drawBitmap(table.cardBackBitmap, 0, 0, null);
        }
    }

    protected void applySlide(CardViewState stAnm, float u, Matrix xfrm) {
        // For u <= 1 the offset runs from (initDx, initDy) down to zero; beyond that the
        // translation is dragX/dragY.
        long dx = stAnm.animation.dragX;
        long dy = stAnm.animation.dragY;

        // Slide from the start offset '(initDx, initDy)' to zero.
        if (u <= 1.0f) {
            // Example: initDx -200 at u 0.25 gives -150; the cast truncates toward zero.
            dx = (long) (stAnm.animation.initDx * (1.0f - u));
            dy = (long) (stAnm.animation.initDy * (1.0f - u));
        }

        xfrm.postTranslate(dx, dy);
    }

    protected boolean applyFlip(CardViewState stAnm, float u, boolean dragged, Matrix xfrm) {
        boolean faceUp;
        boolean isOnStock;
        // A negative start offset runs the turn backwards.
        isOnStock = (0 > stAnm.animation.initDx);
        faceUp = this.applyFlipTransform(u, dragged, isOnStock, xfrm);
        return faceUp;
    }

    protected boolean applyFlipTransform(float u, boolean dragged, boolean isOnStock, Matrix xfrm) {
        int height = table.cardHeight;
        int width = table.cardWidth;
        int halfWidth = table.halfCardWidth;
        // Only values 0<=u<=1 are valid.
        if (u > 1.0f) {
            u = 1.0f;
        }
        if (isOnStock) {
            u = 1.0f - u;
        }

        float srcLeft = width;
        float center = halfWidth;
        // Signed half width of the turning card; negative once it has turned past its edge.
        float w = (1.0f - u) * srcLeft - center;
        // The bulge peaks at u 0.5: 0.08 * 140 = 11.2 pixels for a card 140 high.
        float bulge = FastMath.fastSin(u * 3.1415927f) * 0.08f;
        float cardH = height;
        float dy = bulge * cardH;
        if (w == 0.0f) {
            // At zero, all four destination corners would share x = 0 and the mapping would
            // collapse.
            w = 0.0001f;
        }
        float srcRight;
        if (w < 0.0f) {
            // Seen from the other side: mirror the source and swap the side shown.
            isOnStock ^= true;
            srcRight = 0.0f;
        } else {
            srcRight = srcLeft;
            srcLeft = 0.0f;
        }

        // Source corners: top left, top right, bottom right, bottom left.
        srcPoints[0] = srcLeft;
        srcPoints[1] = 0.0f;
        srcPoints[2] = srcRight;
        srcPoints[3] = 0.0f;
        srcPoints[4] = srcRight;
        srcPoints[5] = cardH;
        srcPoints[6] = srcLeft;
        srcPoints[7] = cardH;

        // Destination: centred on x=0, with the right edge stretched vertically.
        float dstLeft = dstPoints[0] = 0.0f - w;
        dstPoints[1] = 0.0f;
        dstPoints[2] = w;
        dstPoints[3] = 0.0f - dy;
        dstPoints[4] = w;
        dstPoints[5] = dy + cardH;
        dstPoints[6] = dstLeft;
        dstPoints[7] = cardH;

        // construct the transformation.
        xfrm.setPolyToPoly(srcPoints, 0, dstPoints, 0, 4);

        // Move the centre back to the middle of the card.
        xfrm.postTranslate(center, 0.0f);

        // The face shown switches at the midpoint, because isOnStock was toggled there.
        if (!dragged) {
            return !isOnStock;
        }
        return isOnStock;
    }

    /**
     * Returns true if the card is the pile's top card, or if the card above it is in an
     * animation that is neither finished nor a drag.
     *
     * @param stAnm    The card we're about to draw.
     * @param cardInfo All card states.
     * @param stack    The pile the card belongs to.
     * @param idx      The index of the card we're drawing.
     * @param now      The time now.
     */
    public boolean isAnimatingAbove(CardViewState stAnm, CardViewState[] cardInfo, CardSprite stack,
                                    int idx, long now) {
        // The pile's top card has no card above it, so it always counts.
        if (stack.isAnchoredTo(idx)) {
            return true;
        }
        // For any card other than the anchor, targetX must be a valid index.
        CardSnapshot amState = cardInfo[stAnm.targetX].animation;
        CardAnimation kind = amState.card;
        // A drag above does not count as animating.
        if (kind != null && kind != CardAnimation.DRAG && !amState.faceUp) {
            return true;
        }
        return false;
    }

    public void setBackgroundDrawable(Drawable cardWorkerInstance) {
        // The placeholder must be set before buildBitmaps so the rebuilt bitmaps use it.
        table.setPlaceholder(cardWorkerInstance);
        table.buildBitmaps();
    }

    public void setOverlayDrawable(Drawable cardWorkerInstance) {
        // The bitmaps are not rebuilt here.
        table.setBackDrawable(cardWorkerInstance);
    }
}
