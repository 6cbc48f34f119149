package com.callator.mobile.dao;

import android.content.ContentValues;
import android.content.Context;

import com.callator.mobile.model.eocrules.NumberAdRule;

import java.util.List;

/** What to do at the end of a call to a number; the server sends the rules with getAdverts. */
public class NumberAdRulesDao extends BaseDao<NumberAdRule> {

    public NumberAdRulesDao(Context context) {
        super(context, "numberadrules", NumberAdRule.class);
    }

    @Override
    protected void columns(NumberAdRule rule, ContentValues values) {
        values.put("number", rule.getNumber());
    }

    /** Replaces the stored rules. */
    public void saveRules(List<NumberAdRule> rules) {
        // Deleting every row first makes the list a full replacement. A number the server no
        // longer sends then gets the default rule.
        db().delete("numberadrules", null, null);
        for (NumberAdRule rule : rules) {
            // Ids are cleared so none carries over from an earlier list.
            rule.setId(null);
            save(rule);
        }
    }

    /** The rule for the number, or the default one (an ad after the call) when none is stored. */
    public NumberAdRule findByNumber(String number) {
        // String.valueOf turns a null number into the text "null", so the query never gets a null
        // argument.
        List<NumberAdRule> found = query("number = ?", String.valueOf(number));
        // With several rows for one number, only the first is used.
        return found.isEmpty() ? new NumberAdRule(number, NumberAdRule.RULE_AD) : found.get(0);
    }
}
