/*
 * Shows a computed intermediate result whose formula refers to other questions' answers by id.
 * onCreateView rewrites the formula's function names into BeanShell Math calls.
 * updateInterResultText then puts in the current answers, evaluates the formula with a fresh
 * interpreter, shows the value and stores it back into the caller's map under this question's id.
 * That method depends on onCreateView having run first, since mFormula and mResultText are set
 * there.
 */
package com.garlenor.threeclicks.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bsh.EvalError;
import bsh.Interpreter;

import com.garlenor.threeclicks.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.regex.Pattern;

public class InterResultFragment extends Fragment {

    /**
     * These function calls are removed before the character check, which leaves only their
     * arguments and operators to be tested.
     */
    private static final Pattern FORMULA_FUNCTIONS = Pattern.compile("Math\\.(pow|sqrt|log)");
    /**
     * Allows digits, e/E for the exponent form that Double.toString produces such as 1.0E10,
     * operators, parentheses, braces and whitespace; any other letter fails the check.
     */
    private static final Pattern FORMULA_CHARACTERS = Pattern.compile("[0-9eE.,+\\-*/%()<>=!?:&|{}\\s]*");

    private TextView mQuestionText;
    private TextView mResultText;
    private String mFormula;
    private long mQuestionId;
    
    public static InterResultFragment newInstance(Bundle args) {
        InterResultFragment fragment = new InterResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        final View view = inflater.inflate(
                R.layout.fragment_inter_result, container, false);
        
        Bundle arguments = getArguments();
        mQuestionText = (TextView) view.findViewById(R.id.question_text);
        mResultText = (TextView) view.findViewById(R.id.inter_result_txt);
        
        mQuestionText.setText(arguments.getString("question_text"));
        // Match formula to bsh format
        mFormula = arguments.getString("question_formula", "");
        // For example, "power({3},2)" becomes "Math.pow({3},2)".
        mFormula = mFormula.replace("power", "Math.pow");
        mFormula = mFormula.replace("sqrt", "Math.sqrt");
        mFormula = mFormula.replace("ln", "Math.log");
        mQuestionId = arguments.getLong("question_id");
        return view;
    }

    public void updateInterResultText(HashMap<Long, Double> questionPairs) {
        String tempFormula = mFormula;
        
        for (Long id : questionPairs.keySet()) {
            // Each "{id}" placeholder becomes that answer's Double text, e.g. "{3}*2" with 3 → 1.5
            // gives "1.5*2"; an id that is not in the map leaves its placeholder in place.
            tempFormula = tempFormula.replace("{" + id + "}", questionPairs.get(id).toString());
        }
        
        // A formula with any other word, or with a substituted "NaN" or "Infinity", stops here and
        // leaves both the display and the map unchanged.
        if (!isArithmeticExpression(tempFormula)) {
            return;
        }
        
        Interpreter interpreter = new Interpreter();
        
        try {
            interpreter.eval("result = " + tempFormula);
            Double result = ((Number) interpreter.get("result")).doubleValue();
            // For example, Math.sqrt of a negative number gives NaN; such results are shown and
            // stored as 0.
            if (result.isNaN() || result.isInfinite()) {
                result = 0.0;
            }
            // Writing into questionPairs lets formulas evaluated later with the same map refer to
            // this result by its id.
            questionPairs.put(mQuestionId, result);
            mResultText.setText(new DecimalFormat("#.##").format(result));
        } catch (EvalError e) {
            e.printStackTrace();
            // Like a NaN result, a failed one is shown and used as 0, not as the earlier value.
            questionPairs.put(mQuestionId, 0.0);
            mResultText.setText(new DecimalFormat("#.##").format(0));
        }
        
    }

    private static boolean isArithmeticExpression(String formula) {
        String operands = FORMULA_FUNCTIONS.matcher(formula).replaceAll("");
        return FORMULA_CHARACTERS.matcher(operands).matches();
    }
    
}
