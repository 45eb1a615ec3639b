/*
 * Builds a scored questionnaire screen for one note and exports it as HTML. It loads the note's
 * questions and answer ranges from the DAO session and adds one child fragment per question into a
 * container whose view id is the note id. It also keeps a map from question id to that question's
 * current value. updateResultMap stores values, and updateResult substitutes them into the note's
 * formula, evaluates it with a BeanShell interpreter and keeps the number. The number is matched
 * against half-open answer ranges for a text and colour, and getResultInHTML renders everything as
 * a table for a PDF.
 */
package com.garlenor.threeclicks.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bsh.EvalError;
import bsh.Interpreter;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.daogenerator.model.Answer;
import com.garlenor.threeclicks.daogenerator.model.AnswerDao;
import com.garlenor.threeclicks.daogenerator.model.Choice_question_answer;
import com.garlenor.threeclicks.daogenerator.model.Choice_question_answerDao;
import com.garlenor.threeclicks.daogenerator.model.Question;
import com.garlenor.threeclicks.daogenerator.model.QuestionDao;
import com.garlenor.threeclicks.dialog.ParagraphInfoDialog;
import com.garlenor.threeclicks.utils.EventLogger;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CalculatorFragment extends Fragment {

	private LinearLayout mQuestionsContainer;
	private TextView mCalculatorHeader, mCalculatorFooter, mParagraphHeaderTextView;
	private List<Question> mQuestionsList;
	private List<Choice_question_answer> mChoiceQuestionAnswersList;
	private List<Answer> mAnswersList;
	/**
	 * mPDFTimestamp is set only inside getResultInHTML, so it stays 0 until the first export.
	 */
	private long mNoteId, mPDFTimestamp;
	private String mParagraphHeader, mResultFormula;
	/**
	 * 0 after each view creation, the evaluated formula value after a successful updateResult, and
	 * NaN after a failed evaluation.
	 */
	private double mResult;
	/**
	 * Keys are the ids of every loaded question, each seeded to 0 in onCreateView, so
	 * getResultInHTML finds an entry for every question it renders.
	 */
	private HashMap<Long, Double> mResultsMap;
	/**
	 * Ids of the "inter_result" questions, in ascending question-id order because the loop walks
	 * the ordered question list.
	 */
	private List<Long> mInterResultQuestionsList;
	/**
	 * True until the first updateResult after a view is created, so the usage event is logged once
	 * per created view.
	 */
	private boolean mIsCalcFirstUse;
	private OnGeneratePdfClickedListener mListener;

	/**
	 * Bundle keys for the arguments given to each question fragment; the note id travels under the
	 * literal key "note_id".
	 */
	public static final String QUESTION_ID = "question_id";
	public static final String QUESTION_TEXT = "question_text";
	public static final String QUESTION_POINTS = "question_points";
	public static final String QUESTION_MIN_VALUE = "question_min_value";
	public static final String QUESTION_MAX_VALUE = "question_max_value";
	public static final String QUESTION_FORMULA = "question_formula";

	/**
	 * The arguments must carry "calc_result_formula", because onCreateView calls replace on it,
	 * and they are also handed whole to ParagraphInfoDialog on long press.
	 */
	public static CalculatorFragment newInstance(Bundle args) {
		CalculatorFragment fragment = new CalculatorFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity is the listener that getResultInHTML asks for choice answer texts, so
		// a host without the interface fails here at attach time with a descriptive message.
		try {
			mListener = (OnGeneratePdfClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnGeneratePdfClickedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_calculator, container,
				false);

		final Bundle args = getArguments();

		mParagraphHeaderTextView = (TextView) v.findViewById(R.id.paragraph_header);
		mCalculatorHeader = (TextView) v
				.findViewById(R.id.calculator_header);
		mQuestionsContainer = (LinearLayout) v
				.findViewById(R.id.questions_continer_layout);
		mCalculatorFooter = (TextView) v
				.findViewById(R.id.calculator_footer);

		mParagraphHeader = args.getString("title");
		// getBoolean yields false when the key is absent, so the header stays visible by default.
		boolean headerHidden = args.getBoolean("title_hidden");

		mParagraphHeaderTextView.setText(mParagraphHeader);
		if (headerHidden) {
			mParagraphHeaderTextView.setVisibility(View.GONE);
		}
		mCalculatorHeader.setText(args.getString("calc_header"));
		mCalculatorFooter.setText(args.getString("calc_footer"));

		mResultFormula = args.getString("calc_result_formula");
		// Maps the formula's function names onto Java Math calls before evaluation, in the order
		// power, sqrt, ln, by plain substring replacement over the whole string; for example
		// "sqrt({5})" becomes "Math.sqrt({5})".
		mResultFormula = mResultFormula.replace("power", "Math.pow");
		mResultFormula = mResultFormula.replace("sqrt", "Math.sqrt");
		mResultFormula = mResultFormula.replace("ln", "Math.log");

		// Returning false leaves the long press unconsumed after the dialog is shown.
		mParagraphHeaderTextView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				new ParagraphInfoDialog(getActivity(), args).show();
				return false;
			}
		});

		mNoteId = args.getLong("note_id");
		// The container takes the note id as its view id so each child fragment transaction below
		// can target it by id.
		mQuestionsContainer.setId((int) mNoteId);

		loadQuestionsAndAnswers(mNoteId);

		// Both collections are rebuilt on every view creation, so values from an earlier view
		// start again at 0.
		mResultsMap = new HashMap<Long, Double>();
		mInterResultQuestionsList = new ArrayList<Long>();
		for (Question question : mQuestionsList) {
			Long qId = question.getQuestion_id();
			mResultsMap.put(qId, 0d);

			// The tag is note id and question id joined by an underscore, e.g. note 7 and question
			// 12 give "7_12"; the same tag is used for the add below.
			ThreeClicksHelper.removeEarlierFragment(getFragmentManager(), mNoteId + "_" + qId);
			Bundle inflateArgs = new Bundle();
			inflateArgs.putLong("note_id", mNoteId);
			inflateArgs.putLong(QUESTION_ID, qId);
			inflateArgs.putString(QUESTION_TEXT, question.getText());

			// Types outside these five get no fragment but keep their 0 entry in the results map.
			switch (question.getType()) {
			case "switch":
				// Only switch questions receive their points value.
				inflateArgs.putDouble(QUESTION_POINTS, question.getPoints());
				SwitchQuestionFragment switchFragment = SwitchQuestionFragment
						.newInstance(inflateArgs);
				getFragmentManager()
						.beginTransaction()
						.add(mQuestionsContainer.getId(), switchFragment,
								mNoteId + "_" + qId).commit();
				break;
			case "choice":
				CalcChoiceQuestionFragment choiceFragment = CalcChoiceQuestionFragment
						.newInstance(inflateArgs);
				getFragmentManager()
						.beginTransaction()
						.add(mQuestionsContainer.getId(), choiceFragment,
								mNoteId + "_" + qId).commit();
				break;
			case "inter_result":
				inflateArgs.putString(QUESTION_FORMULA, question.getFormula());
				// Recorded so callers can tell which questions show intermediate results.
				mInterResultQuestionsList.add(qId);
				InterResultFragment interResultFragment = InterResultFragment
						.newInstance(inflateArgs);
				getFragmentManager()
						.beginTransaction()
						.add(mQuestionsContainer.getId(), interResultFragment,
								mNoteId + "_" + qId).commit();
				break;
			case "input":
				Double minValue = question.getMin_value();
				Double maxValue = question.getMax_value();
				// The bounds are passed only as a pair; if either is null, neither key is set.
				if (minValue != null && maxValue != null) {
					inflateArgs.putDouble(QUESTION_MIN_VALUE, minValue);
					inflateArgs.putDouble(QUESTION_MAX_VALUE, maxValue);
				}
				InputQuestionFragment inputFragment = InputQuestionFragment
						.newInstance(inflateArgs);
				getFragmentManager()
						.beginTransaction()
						.add(mQuestionsContainer.getId(), inputFragment,
								mNoteId + "_" + qId).commit();
				break;
			case "label":
				CalcLabelFragment labelFragment = CalcLabelFragment.newInstance(inflateArgs);
				getFragmentManager()
						.beginTransaction()
						.add(mQuestionsContainer.getId(), labelFragment,
								mNoteId + "_" + qId).commit();
				break;
			default:
				break;
			}
		}

		// Reset together with mResult so a recreated view logs usage again and starts from a zero
		// result.
		mIsCalcFirstUse = true;
		
		mResult = 0d;
		
		return v;
	}

	/**
	 * Questions are ordered by ascending id, which fixes both the order of child fragments and the
	 * order of rows in the HTML; the other two lists are filtered by note only.
	 */
	private void loadQuestionsAndAnswers(long noteId) {
		mQuestionsList = ThreeClicksApp.getDaoSession().getQuestionDao()
				.queryBuilder()
				.where(QuestionDao.Properties.Note_id.eq(noteId))
				.orderAsc(QuestionDao.Properties.Question_id).list();
		mChoiceQuestionAnswersList = ThreeClicksApp.getDaoSession()
				.getChoice_question_answerDao().queryBuilder()
				.where(Choice_question_answerDao.Properties.Note_id.eq(noteId))
				.list();
		mAnswersList = ThreeClicksApp.getDaoSession().getAnswerDao()
				.queryBuilder()
				.where(AnswerDao.Properties.Note_id.eq(noteId)).list();
	}

	/**
	 * Returns the first answer in list order whose range holds the result, with min inclusive and
	 * max exclusive; with ranges [0,5) and [5,10), a result of 5 matches the second. NaN fails
	 * both comparisons, so it matches nothing, and the method returns null when no range fits.
	 */
	private AnswerTextAndColor matchAnswerToResult(double result) {

		AnswerTextAndColor textAndColor = new AnswerTextAndColor();
		
		Iterator<Answer> answersIterator = mAnswersList.iterator();
		while (answersIterator.hasNext()) {
			Answer answer = answersIterator.next();
			double from = answer.getMin();
			double to = answer.getMax();
			if (result>=from && result<to) {
				textAndColor.setText(answer.getText());
				textAndColor.setColor(answer.getColor());
				return textAndColor;
			}
		}

		return null;
	}

	/**
	 * Overwrites any earlier value for the id; updateResult reads the map, so a value must be
	 * stored before updateResult to count.
	 */
	public void updateResultMap(long questionId, double result) {
		mResultsMap.put(questionId, result);
	}
	
	/**
	 * Each "{id}" placeholder is replaced with the map value's Double.toString text. For example,
	 * "{3}+{4}*2" with 3→1.0 and 4→2.5 becomes "1.0+2.5*2", which evaluates to 6.0.
	 */
	public void updateResult() {
		
		String resultFormula = mResultFormula;
		
		Iterator<Long> it = mResultsMap.keySet().iterator();
		while (it.hasNext()) {
			long key = it.next();
			resultFormula = resultFormula.replace("{"+key+"}", mResultsMap.get(key).toString());
		}
		
		// A new interpreter is created on every call, so no variables carry over from an earlier
		// evaluation. On an EvalError there is no result: mResult becomes NaN, which matches no
		// answer, so no earlier result is shown or exported as this one.
		Interpreter interpreter = new Interpreter();
		try {
			interpreter.eval("result = "+resultFormula);
			// Casting to Number accepts both integer and floating results, so a formula of "2"
			// yields an Integer that becomes 2.0.
			mResult = ((Number) interpreter.get("result")).doubleValue();
		} catch (EvalError e) {
			e.printStackTrace();
			mResult = Double.NaN;
		}

        if (mIsCalcFirstUse) {
            EventLogger.calculatorUseEvent(mNoteId);
            mIsCalcFirstUse = false;
        }
	}
	
	public double getCalculatorResult() {
		return mResult;
	}

    /**
     * Returns null when no answer range holds the current result, including when it is NaN.
     */
    public AnswerTextAndColor getCalculatorResultTextAndColor() {
        return matchAnswerToResult(mResult);
    }
	
	/**
	 * Returns the live list, not a copy, so changes made by callers are seen here.
	 */
	public List<Long> getInterResultQuestionsList() {
		return mInterResultQuestionsList;
	}
	
	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap<Long, Double> getResultsMap() {
		return mResultsMap;
	}
	
	public String getParagraphHeader() {
		return mParagraphHeader;
	}
	
	/**
	 * Inner (non-static) class, so instances exist only through a CalculatorFragment, as
	 * matchAnswerToResult creates them.
	 */
	public class AnswerTextAndColor {
		private String mText, mColor;

		public String getColor() {
			return mColor;
		}

		public void setColor(String color) {
			this.mColor = color;
		}

		public String getText() {
			return mText;
		}

		public void setText(String text) {
			this.mText = text;
		}
	}

	public long getPDFTimestamp() {
		return mPDFTimestamp;
	}

	/**
	 * Needs the fragment attached (getActivity) and onCreateView already run, since it reads the
	 * views, the question list and the results map. As a side effect it stamps mPDFTimestamp with
	 * the export time.
	 */
	public String getResultInHTML() {

		StringBuilder result = new StringBuilder();

		result.append("<table>");
		
		/*
		 * header
		 */

		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
		
		result.append("<tr>");

		result.append("<td class=\"name-author\">")
				.append(mParagraphHeader);
		result.append("<br><span>");
		// Captured once here so the date printed in the table and the value returned by
		// getPDFTimestamp are the same.
		mPDFTimestamp = System.currentTimeMillis();
		// The user name comes from the "prefs" file and is empty when unset; it is followed by the
		// export time in the "dd-MM-yyyy kk:mm" pattern.
		result.append(sharedPreferences.getString("user_name", "") + " " + ThreeClicksHelper.millisToDate(mPDFTimestamp, "dd-MM-yyyy kk:mm"));
		result.append("</span>");
		result.append("</td>");
		
		// The logo is inlined as a base64 data URI, so the HTML needs no external image file.
		result.append("<td class=\"logo\"><img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAANcAAABLCAYAAADj2RKNAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMC1jMDYxIDY0LjE0MDk0OSwgMjAxMC8xMi8wNy0xMDo1NzowMSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNS4xIFdpbmRvd3MiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NkU1NDUyM0VDMEVEMTFFNTg5QTVCM0ZENjMxMDZDM0MiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NkU1NDUyM0ZDMEVEMTFFNTg5QTVCM0ZENjMxMDZDM0MiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo2RTU0NTIzQ0MwRUQxMUU1ODlBNUIzRkQ2MzEwNkMzQyIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo2RTU0NTIzREMwRUQxMUU1ODlBNUIzRkQ2MzEwNkMzQyIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Pk8N/msAAAy6SURBVHja7F1Bdts4EoX9cgDNmwM0e5HNbKKcwPIqvbN8gkhzgdgnkHQCKRcYMiews+tZSTmB1ZvZzELyAfKsPoGGpXyMqhmSKJAgTcv138OTRJEgCNZHFQoF4Gy/3xuFQhEe51oFCkVDIM1F6fuHt6M0DbVGFIr6fKLENVecpjsimVaRQtGMWRinBIu1ahSKZvpcIyWYQtEMuSzByEzsaTUpFGHJRSAHx1IJplCEJxehrwRTKOqRa+0g2CYlWF+rTKHwJ9cXx7k9aDAlmELhQ66///u/i/QjERJspFWnUJTjzMYWnp2dHT7hgpeQZ5wSMtEqVCiO4LG6P5ELBJumHxNBXrfQeC8C//jtX6R5B+hDvoMmzoL6no/0+Z/f/7lScVEEJRcIRtpLMpCcpAQbd5xQ9CwfQSof7NJ0T/3ROkRLy7B0nEL5J6Gv7Uj9U53PXY10+gzrUyPXm6KTyORLCbZNv94VtPAWNNhsukYwkOomTZ8c5Xf1MYmYozQ/ItesIskGjv+/NXRtF9ATPMNJDvOUjnOlhCFBukQLbhwE68xYWEoEGvzewLQNVSYSkGWa9xzEVSiqkwsEI3X93pSPg/1f+J6bYCT8Am1bBzcgWaTio6hFLhBsCw3mIpiN5ug/E7FiCH/ToOd7UIIpapMLBNuliTRY0kWCgVijlvsSd2oiKmqTi5FsbOSDzf2WiDVtmVi8IdGpOYow5GIEGwsI9tB0NEdKrIGRjclxkHl7C1OX0t/wSc9075nXEGVoCpeOlKgYdxNvql4IVz19nTucBzFc9U0JQexLqgJ3uj2WoC9FzyVdU2TCrg8KHch+ZZqLE8zIXPUxoj5Cay3SilKnQpIK6nuJsKbnbNN0LdDOFoOGtZfiNWkuRrB1Shwi2J1D0Cfpeb8EHmyeeBDL+74U+QCHxVxw+semtFdbgMaOXqvWxLvmfoJdnciRNyEKBYKRJ3FpykOMgkVzeGitdRViMQFbpPe6Mu4og0FDL9yl8VdVSYDBdvtsUc7/3GSmSJD75wxTQnklTjJnnaAhofwukGdUcJ6BZbb2rYM3oR6cXPXQYLGjrzKCF/GSrqlxyyvhebcBHm8mIE9EL4xMysAyJdHOK08htWFhUpN6gDSpGQZWtzGV9K/JIbVwkIrqdORx+16VOgi64i7Gwqiv4nJe1Fo6AOp7GKIF83AqSEgTmQ6DgmjT9AAzt2pZScAoQqW1MT4PYpH5f52mXUk+G1N/2MbWwbw1cjGSjdHauwj2UHEsTGqCfQ74WNfG7RbfdphYI4HZ7oMhBKzXIWKNA+TjgxsELzRrFuYQbIqo+tjR0pMGu0QMoxQiAUkr+z7U87zkKRHwZDYx2N0HwS6LtEVHiNXkYD/NmHhM7z9tRXMxgiXG7aqvEs1xEbofcqpAH+OuwVs0IrihiAXMhbddoUszw6e0QZ3kxZn+RXNhI4YmQpbWDlOuh07mtTC/SHhPxQ8BlZhuZGV8YY1ShEZsKLj+EKUSyskBr2AQYrHZ5y5Zuc5zRoE05PxxBYRTYzDNJRetrmvkEQlNwOfeEnL9qVrrYA5K+qeLVLDyvKo0zncr7Kt9CmEteJhw0rFLibIYF3l5cfyWue6LcJUl13lF4X4JULNQ5sYvIpYVrp3QWTOs69wAsZYCTekTFCAh11Zwzsz3Prr53Wn3tZzmUBmxMgSbBRLkNollhCbxjaAO1miwy1Jxn0txUpBYIjOP/O4F5lq/osXQN7IlGaqEsUm8mOSQoNXAbsuCANL/Ln1urOQ6Xbg8qjufoQrSXuh/9RyOgSqQePNI8Kss4yct0xCmLZ3/FY3Eus4QAydXYp5nwmFTqNqKngpcJqF33VQU7pCNxaJCmVcpYUgbRR5yYzWpwbVUV3+YHxE/a29yUVTF9w9vvzRQKdTSfRK87MRT1fcE933NcD3/Hy/NzCUXfcXAANK4Vcf6Iq50QDa7luVabBZiKbWgEI6dSTvMXNW7yHoR8jlypiMUmVrPPr4G54AL2xfYYMQUNOtrqhEh0+vGJsxgdwQHyI0rgLdRbyGm+LuWOTss3YYVpkLa0aEHww9LqjnSpCNC2DtRcvWqEgSrEoeO/6QGfolokvbIhZnHsYAkl57Ekpo0PYz0h8K7QOVSBDAPKxKMtN6vptpaKS6NOmqFXNgpxdWKr0z1OV1S8/Uq4GMNBOe8JG3Q1X3WtkJhrtynJi2GZRxoYaJrOEpWAQgWNUYump9Fy1obt9eRNm+oPFkSYxES03AUYuFOtEq9gKRvFMIYvy46fMZGFl9a2TzM1NNhOIIG0mkMK01nMB1nFd/lp0KHRl1iGVkMWqhdUT4LKzhGhdWBpC+1bWAWch24PKoXFRoZ18KrSY0lFcZ2t5b0PjNBndfxHroaphXKYSflfhRaLv3g5MJ0EdcCNYQZzfMKVA9Uqa5l3Q7mHK1DkTffRihQUyMbI/liuoWVKY/SoHrpeXreXAL2WLGst5ltkBYQaFe9l3oPJR7eMi2PfKlcCZZGmPuQ6zwQsZaCihgHJJZ9cOlM44lgoZcic1C8wlTHyCXZWujGoy4Ggndc1Sxe57xbydonEvPQ5eGVyttC0BXpBSMXXO2SYMumtnhdGFnsmCWYeHcSkFFq1ycdMwmtZnf2ETwcA65GZhdy0RqYe5JnKFzxWKKVhWOC0sZjFYRcbOfJnsPuf9/UaruoPB8bn17CBourkLNjYIWLSIfftP/WxviNWc06Rizr9HHV+6Gf7CIYFmIZBCCzt7kobDzLvIcubTP3KI9rCGBXm1xwtceCG/mujVG1hfMlr53pSlr3KX0xtNfmBr9vjN/KSLMOai0f0tvtkEZ5rTo1RELzcdZQAyEx/aOSxtClbahBjQUNTCyQi2+1HBog1khgQ4+bJhZ7CWOo97bHblZVHSVtaS+h5y1C6x8zYewbubt+0VQDQ/WLRVld75bCkb7mmKafjWyKPpGMGmqKiN9COViZkq7xeF9Jc2EM60FIrMu2iMUg2ZwvJA7rLpiOA+T36QsNkHoe9dC0WSxd2PUnDQTSS8oXmWOIG1kxT/guXePxJwvmXEisyMjGsCyxds8gRNShlmzOF4pYjSwn1hCuG2p4Dn3epusB2igREmQSoIHxlodKS6vB1f5gZIPD75+DWFkTEcLUVDkW2C3lpRCLr4ORBG5g3rc4C0Dq3Lgp8B5eN+R0WZmCIIVzB7EGRriuQeDdS0I4OX6FObALWYmSNSe6SjDW8NTtH81QF9uWG4g65uGObQsVQiZ2MAULLZg3JcSivpVknCdk1EXol0Gd4QX6iR8rODx25jgxblWTmGXYNnRtUcNzD+8gOQqkEeZ0H4pC8R3T2wmeYScsO0VKXAj7QMM8TY087vG/z/NzjW3robTcZ/v9/seXszNOrKmRjfOMG9wxMjjYApFEsl8KXhJV3iPs6JU5cbAQoUGJMK07PNwQog4GkIWohPy2HkoJZfmUSy6hq/3FEUuhaAOcXNnlrCXEamVwWKF46ThnxLpRYikUDZALHX5Xh1aJpVAIwc3CMk/asw0OKxSnoLmUWApFi+RKlFgKRXhyHaIulFiKDCKT2YeqRh7RidVJJCHXokvhTApvUMjanqVlzfzmLA8SoEkAYZwIyRUHIHMb5Pr5eWjQi9L3D2/3SCOVzZMgV1Yg78xx5vgd/h+a41oS9r332bE5jj+Z4xSMGxA2wu8hu2c2jwGSnVExyOTB72NQpiXLd477bjINxMgcY177LH/bCNyZ41ysZeY7hz0WZ8o/ypSj6BgvLz3PwPLpMJjMyDXCuu6K0yDXxvx1EZYBBOABAhsxwYrxn8F/DyDAEz43SFMImT13A0EeMsIZls8cac++P7Gy3CHZaze43x2+j9hzTDOaYo//5+w6e+wBx+x9Buw7By/HkpVjn6mXPnuG7DF+Xj65FCdHLiuQ0xxz0WqKYcaENExA8/IzGSG1BIwh0Flzzgo5/4xLhH6Kc3h5lgVm4ZKRcMq0iM1n70GuXs41PE1LjkX8Ppxcum3r68CICdgKvyNz3FYnYcJGDqwrRpw+0xacdDbqvIfj2bUuvuJauu4Wn30cz4PdE2trjvOurCZ8l0P4LyhDhHLsUH4b7b7NkKisn8iddva6BcqdsPLMco7REgC5ARhKrtOEjaK5QHoHISCBsbOSR+a4mVwPpCOhHOP3FYRoDeJsmRCtkN+OETM7EfEe5yWZz3tznIayY98tqXrsHkSKb6w8HEnm2gTJluua3e/C5E994ce2LK8xyE73fEQd3CIffmxhjmuNrEx26oyahYoaHrKYmYVta+J5gQn7rOBmoe6JrKiDR2i1trdzJQ3xJzPROokz1VoKRTPQPpdC0RD+J8AAQcMlN12Zi8YAAAAASUVORK5CYII=\" alt=\"\"/></td>");
        
		result.append("</tr>");

		result.append("<tr>");
		result.append("<td class=\"header_footer\" colspan=\"2\">");
		// Uses the header as currently shown in its TextView rather than rereading the arguments.
		result.append(mCalculatorHeader.getText()).append("</td>");
        result.append("</tr>");

		/*
		 * questions and answers
		 */
		
		for (Question q : mQuestionsList) {
			
			// Label, intermediate result, switch and choice rows are handled explicitly; input
			// questions and any other type fall into the last branch and print their numeric
			// value.
			String qType = q.getType();

			if ("label".equals(qType)) {
			
				result.append("<tr>");
				result.append("<td class=\"label\" colspan=\"2\">").append(
						q.getText()).append("</td>");
				result.append("</tr>");
			} else if ("inter_result".equals(qType)) {
				
				result.append("<tr>");
				result.append("<td class=\"label\">").append(q.getText())
						.append("</td>");
				// "#.##" prints at most two decimals and drops trailing zeros, so 3.456 prints as
				// "3.46" and 4.0 as "4".
				result.append("<td class=\"label\">").append(new DecimalFormat("#.##").format(mResultsMap.get(q.getQuestion_id()))).append("</td>");
				result.append("</tr>");
				
			} else if ("switch".equals(qType)) {

				result.append("<tr>");
				result.append("<td class=\"question\">").append(q.getText())
						.append("</td>");
				// A switch prints 0 when its stored value is 0 and 1 for any other value, so
				// points of 2.5 still show as 1.
				result.append("<td class=\"ans\">").append(new DecimalFormat("#.##").format(mResultsMap.get(q.getQuestion_id())==0?0:1)).append("</td>");
				result.append("</tr>");
				
			} else if ("choice".equals(qType)) {

				result.append("<tr>");
				result.append("<td class=\"question\">").append(q.getText())
						.append("</td>");
				// Choice answers are rendered as text supplied by the host activity for this note
				// and question.
				result.append("<td class=\"ans\">").append(
						mListener.getCalcChoiceQuestionResultText(mNoteId, q
								.getQuestion_id())).append("</td>");
				result.append("</tr>");
			} else {

				result.append("<tr>");
				result.append("<td class=\"question\">").append(q.getText())
						.append("</td>");
				result.append("<td class=\"ans\">")
						.append(new DecimalFormat("#.##").format(mResultsMap.get(q.getQuestion_id()))).append("</td>");
				result.append("</tr>");
			}
		}

		
		/*
		 * result
		 */
		AnswerTextAndColor textAndColor = matchAnswerToResult(mResult);
		// The description cell stays empty when no answer range matches the result.
		String resultText = "";
		if (textAndColor != null) {
			resultText = textAndColor.getText();
		}
		result.append("<tr>");
		result.append("<td class=\"result_desc\">").append(resultText)
				.append("</td>");
		// The final score goes through the same two-decimal format as the question values.
		result.append("<td class=\"result_points\">").append(new DecimalFormat("#.##").format(mResult))
				.append("</td>");
		result.append("</tr>");
		

		
		/*
		 * footer
		 */
		
		result.append("<tr>");
		result.append("<td class=\"header_footer\" colspan=\"2\">");

		// Like the header, the footer is read from its TextView.
		result.append(mCalculatorFooter.getText());
		result.append("</td>");

		result.append("</tr>");

		result.append("</table>");

		return result.toString();
	}

    /**
     * Implemented by the host activity, as checked in onAttach, to turn a choice question's
     * selection into display text for the export.
     */
    public interface OnGeneratePdfClickedListener {
        public String getCalcChoiceQuestionResultText(long noteId, long questionId);
    }

}
