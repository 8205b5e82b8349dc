/*
 * The constructor copies its 26 arguments into public fields. The four text getters call a
 * RuleText only while their private cache is still null and keep the answer, so loadTexts fills
 * all four at once. getPlayers and getDecks read variantRef and fall back to 0 and 1 when no
 * variant is set. The nested abstract classes are the hook types a game subclasses for dealing,
 * undo, saving, move checks and the win test.
 */
package com.brivavan.revisited.rules.engine;

import com.brivavan.revisited.preferences.GameSettings;
import game.state.Board;
import game.state.GameState;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A game's configuration: the piles and move rules built on {@link Cards} plus the
 * game-specific parts — the win check, move validator, deal/undo behaviour,
 * saved-state hooks and the cached rule texts.
 */
public class GameRules {
    /**
     * Flags meant for boolean slots; CAN_HINT is what ClassicGame and GameLayouts pass as
     * allowHints.
     */
    public static final boolean CAN_UNDO=true;
    public static final boolean CAN_REDO=false;
    public static final boolean CAN_HINT=true;
    public static final boolean CAN_RESTART=false;
    /**
     * -1 matches no pile index, since pile indices start at 0.
     */
    public static final int NO_PILE=-1;
    /**
     * Passing this as variantRef makes getPlayers return 0 and getDecks 1.
     */
    public static final Variant NO_VARIANT=null;
    public static final int DEFAULT_LIMIT=3;
    /**
     * Zero-length array that ClassicGame and GameLayouts pass as pileRanges.
     */
    public static final int[] NO_INTS=new int[0];

    public int titleRes;

    public int firstPileCode;

    public int secondPileCode;

    public int cardsPerDeal;

    public int pileTotal;
    /**
     * Holds the WinCheck hook; the Variant read by getPlayers and getDecks is the separate
     * variantRef field.
     */
    public WinCheck variant;
    public MoveCallback moveCallback;
    public MoveValidator moveValidator;
    public DealAction dealAction;
    public UndoAction undoAction;
    public StateWriter stateWriter;
    public StateReader stateReader;

    public Cards.StackSpec[] piles;

    /**
     * ClassicGame and GameLayouts both pass the length of their rules array here, 5 and 3.
     */
    public int pileSize;
    public Cards.Rule[] rules;
    public int maxMoves;
    public int ruleCount;
    public boolean allowHints;
    public int bestScoreRes;
    public Difficulty difficulty;
    public Difficulty defaultDifficulty;

    public boolean hasTimer;

    public int helpRes;

    public Cards.Snapshot dealStyle;

    public Variant variantRef;
    public int[] pileRanges;

    public enum Difficulty {
        EASY(2131689581),
        MEDIUM(2131689583),
        HARD(2131689582),
        NOT_SPECIFIED(2131689584);

        public int labelRes;
        Difficulty(int labelRes){
            this.labelRes=labelRes;
        }
    }

    public abstract static class MoveCallback{
        public abstract void onMove(Cards cards, GameState.GameData gameData, Board.ScoreTable score);
    }
    public abstract static class MoveValidator{
        public abstract boolean isValid(int sourceStack,int targetStack,Cards cards);
    }

    /**
     * Arrays and hooks are stored as given, with no copy and no null check, so later changes to a
     * caller's array show through and any hook may be null.
     */
    public GameRules(int titleRes,int firstPileCode,int secondPileCode,int cardsPerDeal,int pileTotal,
                     WinCheck variant,MoveCallback moveCallback,MoveValidator moveValidator,DealAction dealAction,UndoAction undoAction,StateWriter stateWriter,StateReader stateReader,
                     Cards.StackSpec[] piles,int pileSize,Cards.Rule[] rules,int maxMoves,int ruleCount,boolean allowHints,int bestScoreRes,Difficulty difficulty,Difficulty defaultDifficulty,boolean hasTimer,int helpRes,
                     Cards.Snapshot dealStyle,int[] pileRanges,Variant variantRef)
    {
        this.titleRes=titleRes;
        this.firstPileCode=firstPileCode;
        this.secondPileCode=secondPileCode;
        this.cardsPerDeal=cardsPerDeal;
        this.pileTotal=pileTotal;
        this.variant=variant;
        this.moveCallback=moveCallback;
        this.moveValidator=moveValidator;
        this.dealAction=dealAction;
        this.undoAction=undoAction;
        this.stateWriter=stateWriter;
        this.stateReader=stateReader;
        this.piles=piles;
        this.pileSize=pileSize;
        this.rules=rules;
        this.maxMoves=maxMoves;
        this.ruleCount=ruleCount;
        this.allowHints=allowHints;
        this.bestScoreRes=bestScoreRes;
        this.difficulty=difficulty;
        this.defaultDifficulty=defaultDifficulty;
        this.hasTimer=hasTimer;
        this.helpRes=helpRes;
        this.dealStyle=dealStyle;
        this.pileRanges=pileRanges;
        this.variantRef=variantRef;
    }

    public static class NameHolder{
        String name;
    }
    /**
     * Starts at NO_PILE, so no pile counts as selected until code assigns one.
     */
    public int selectedPile=NO_PILE;

    /** Player count of the active variant, or 0 when there is none. */
    public int getPlayers() {
        Variant variant = variantRef;
        return variant != null ? variant.getPlayers() : 0;
    }

    /**
     * Null means not yet loaded; if the RuleText itself returns null, the next call asks it again.
     */
    private String description;
    public String getDescription(RuleText ruleTextFactory) {
        if(description==null) description=ruleTextFactory.getDescription(this);
        return description;
    }
    private String[] hints;
    /**
     * Returns the cached array itself, so changing an element changes what every later call sees.
     */
    public String[] getHints(RuleText ruleTextFactory){
        if(hints==null) hints=ruleTextFactory.getHints(this);
        return hints;
    }
    private String title;
    public String getTitle(RuleText ruleTextFactory){
        if(title==null) title=ruleTextFactory.getTitle(this);
        return title;
    }

    /** Deck count of the active variant, or 1 when there is none. */
    public int getDecks() {
        Variant variant = variantRef;
        return variant != null ? variant.getDecks() : 1;
    }

    private String subtitle;
    public String getSubtitle(RuleText ruleTextFactory){
        if(subtitle==null) subtitle=ruleTextFactory.getSubtitle(this);
        return subtitle;
    }

    /** Resolves and caches all of this game's texts. */
    public void loadTexts(RuleText ruleTextFactory){
        getTitle(ruleTextFactory);
        getDescription(ruleTextFactory);
        getHints(ruleTextFactory);
        getSubtitle(ruleTextFactory);
    }

    public abstract static class DealAction{
        public abstract void deal(Cards cards,GameState.GameData gameData,Board.ScoreTable score);
    }
    public abstract static class UndoAction{
        public abstract void undo(Cards cards,GameState.GameData gameData,Board.ScoreTable score);
    }
    public abstract static class StateWriter{
        public abstract void write(ObjectOutputStream out) throws IOException;
    }
    public abstract static class StateReader{
        public abstract void read(ObjectInputStream in) throws IOException;
    }
    public abstract static class WinCheck {
        public abstract boolean isWon(boolean supportAces,
                             Cards cards);
    }
    public abstract static class PreferenceSource{
        public abstract GameSettings.PileLimit getPreference();
    }
}
