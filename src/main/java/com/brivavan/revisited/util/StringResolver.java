package com.brivavan.revisited.util;

import android.content.Context;

import com.brivavan.revisited.rules.engine.GameRules;
import com.brivavan.revisited.rules.engine.RuleText;

/**
 * The string resolver uses the application context to resolve resource
 * string id's from the rules into real strings
 *
 */
public class StringResolver implements RuleText
{

    private Context context;

    public StringResolver(Context context) {
        this.context = context;
    }
    @Override
    public String getTitle(GameRules fromRules)
    {
        // Each value in the rules is a string resource id resolved against the stored context.
        return context.getString(fromRules.titleRes);
    }

    @Override
    public String getSubtitle(GameRules fromRules)
    {
        // A helpRes of -1 means there is no subtitle, so null is returned instead of resolving it.
        if (fromRules.helpRes == -1)
            return null;
        return context.getString(fromRules.helpRes);
    }

    @Override
    public String getDescription(GameRules fromRules)
    {
        return context.getString(fromRules.bestScoreRes);
    }

    /**
     * @return Always returns a nonNull set of hints, but it might be zero length
     */
    @Override
    public String[] getHints(GameRules fromRules)
    {
        if (fromRules.pileRanges == null) {
            return new String[0];
        }
        // Each pileRanges entry is treated as a string resource id and yields one hint, in the
        // same order.
        String[]  ret = new String[fromRules.pileRanges.length];

        for (int i = 0; i < fromRules.pileRanges.length; i++) {
            ret[i] = context.getString(fromRules.pileRanges[i]);
        }
        return ret;
    }

}
