/*
 * Hosts a back stack of content pages in one container, each a ContentFragment built from a parent
 * note id and a root notebook id, and answers callbacks from the fragments inside those pages.
 * Page and notebook open and close events are logged with start times in seconds, and onResume,
 * onPause and onContentChanged share those timestamps. A calculator question change flows through
 * onQuestionCheckedChange: it updates the calculator fragment's result map, refreshes inter-result
 * fragments tagged "calculatorId_questionId", and fills a result banner that can expand and open a
 * PDF preview. Starting a different audio paragraph, or any back stack change, pauses the player
 * that was last started.
 */
package com.garlenor.threeclicks.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garlenor.threeclicks.OnNoteSelectedListener;
import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.fragment.AudioParagraphFragment;
import com.garlenor.threeclicks.fragment.CalcChoiceQuestionFragment;
import com.garlenor.threeclicks.fragment.CalculatorFragment;
import com.garlenor.threeclicks.fragment.ContentFragment;
import com.garlenor.threeclicks.fragment.ImageParagraphFragment;
import com.garlenor.threeclicks.fragment.InterResultFragment;
import com.garlenor.threeclicks.fragment.SwitchQuestionFragment;
import com.garlenor.threeclicks.utils.EventLogger;
import com.garlenor.threeclicks.utils.ThreeClicksHelper;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;

public class MainActivity extends ThreeClicksBaseActivityWithActionBar
                          implements OnNoteSelectedListener,
                                     ContentFragment.OnContentChangedListener,
                                     ImageParagraphFragment.OnImageZoomedListener,
                                     SwitchQuestionFragment.OnQuestionCheckedChangeListener,
                                     AudioParagraphFragment.MediaPlayerStartedListener,
                                     CalculatorFragment.OnGeneratePdfClickedListener{

	public static final String PARENT_ID = "parent_id";
	public static final String NOTEBOOK_ID = "notebook_id";
	public static final String IMAGE_URI_MESSAGE = "image_uri_message";
	public static final String IMAGE_REMOTE_URL_MESSAGE = "image_remote_url_message";
	public final static String VIDEO_URL = "video_url";

	/**
	 * Read from the launching intent in onCreate; a missing parent extra gives -1 and a missing
	 * "root_id" gives 0, and both go into the first page's bundle.
	 */
	long mRootId;
	long mParentId;

	private LinearLayout mCalculatorResultLayout;
	private TextView mCalculatorResult;
	private TextView mCalculatorResultText;
	private RelativeLayout mArrowsLayout;
	private ImageView mShowArrow;
	private ImageView mHideArrow;

	/**
	 * True while the result text shows every line; a banner tap toggles it, and every question
	 * change resets it to false.
	 */
	private boolean mIsCalcResultUnfold;
	private ImageView mCalcResultShare;

	/**
	 * Id of the last attached calculator whose question changed; the share button uses its decimal
	 * string as the fragment tag.
	 */
	private long mCalculatorResultId;

	/**
	 * Id and start time of the page counted as open. A zero timestamp means no open event is
	 * waiting for a close, which is how onResume knows to log fresh open events.
	 */
	private long mPageOpenLastId;
	private long mPageOpenLastTimestamp; // in seconds
	private long mNotepadOpenLastId;
	private long mNotepadOpenLastTimestamp; // in seconds

	/**
	 * Tag of the audio fragment last reported as playing, or null when none is tracked.
	 */
	private String mPlayingMediaPlayerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// getIdentifier returns 0 when no drawable named app_background exists, so in that case
		// the window keeps its default background.
		int background_image_resource_id = getResources().getIdentifier("app_background", "drawable", getPackageName());
		if (background_image_resource_id != 0) {
			getWindow().getDecorView().setBackgroundDrawable(ContextCompat.getDrawable(this, background_image_resource_id));
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mCalculatorResultLayout = (LinearLayout) findViewById(R.id.calculator_result_layout);
		mCalculatorResult = (TextView) findViewById(R.id.calculator_result);
		mCalculatorResultText = (TextView) findViewById(R.id.calculator_result_text);
		mArrowsLayout = (RelativeLayout) findViewById(R.id.arrows_layout);
		mShowArrow = (ImageView) findViewById(R.id.show_arrow);
		mHideArrow = (ImageView) findViewById(R.id.hide_arrow);
		mCalcResultShare = (ImageView) findViewById(R.id.calculator_result_share);

		Intent intent = getIntent();
		mParentId = intent.getLongExtra(PARENT_ID, -1);
		mRootId = intent.getLongExtra("root_id", 0);


		// Any push or pop pauses the tracked audio player, so audio on a page that leaves the
		// screen stops.
		getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				stopMediaPlayer();
			}
		});

		// A recreated activity gets its pages back from the fragment manager.
		if (savedInstanceState == null) {
			addFragmentToContentContainer(mParentId, mRootId);
		}

		mCalculatorResultLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A tap collapses an expanded text back to the configured line limit and swaps the
				// arrows, or expands it to unlimited lines.
				if (mIsCalcResultUnfold){
					mCalculatorResultText.setMaxLines(getResources().getInteger(R.integer.max_number_of_lines_on_calc_result));
					mIsCalcResultUnfold = false;
					mShowArrow.setVisibility(View.VISIBLE);
					mHideArrow.setVisibility(View.GONE);
				} else {
					mCalculatorResultText.setMaxLines(Integer.MAX_VALUE);
					mIsCalcResultUnfold = true;
					mShowArrow.setVisibility(View.GONE);
					mHideArrow.setVisibility(View.VISIBLE);
				}

			}
		});

		mCalcResultShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				FragmentManager fragmentManager = getFragmentManager();
				// The tag is the calculator id as a decimal string, set by the last question change
				// of an attached calculator.
				CalculatorFragment calculatorFragment = (CalculatorFragment) fragmentManager.findFragmentByTag(String.valueOf(mCalculatorResultId));

				// The preview receives the calculator's paragraph header, its result as HTML and
				// its PDF timestamp.
				Intent previewIntent = new Intent(MainActivity.this, PDFPreviewActivity.class);
				previewIntent.putExtra("note_title_extra", calculatorFragment.getParagraphHeader());
				previewIntent.putExtra("html_result_extra", calculatorFragment.getResultInHTML());
				previewIntent.putExtra("pdf_timestamp_extra", calculatorFragment.getPDFTimestamp());
				startActivity(previewIntent);
			}
		});

		// Below KitKat the share icon is hidden with INVISIBLE, so it still takes its space in the
		// layout.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			mCalcResultShare.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A zero timestamp means onPause closed the sessions, or none were opened yet. Page and
		// notebook are then reopened together from the fragment currently tagged
		// ContentFragment.TAG, and both share the same second value.
		if (mPageOpenLastTimestamp == 0 || mNotepadOpenLastTimestamp == 0) {
			ContentFragment contentFragment = (ContentFragment) getFragmentManager().findFragmentByTag(ContentFragment.TAG);
			mPageOpenLastId = contentFragment.getNoteId();
			mPageOpenLastTimestamp = System.currentTimeMillis() / 1000;
			EventLogger.pageOpenEvent(mPageOpenLastId);
			mNotepadOpenLastId = contentFragment.getRootId();
			mNotepadOpenLastTimestamp = mPageOpenLastTimestamp;
			EventLogger.notebookOpenEvent(mNotepadOpenLastId);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Close events carry the ids of the page on screen now. Zeroing the timestamps lets the
		// next onResume log new open events.
		ContentFragment contentFragment = (ContentFragment) getFragmentManager().findFragmentByTag(ContentFragment.TAG);
		if (mPageOpenLastTimestamp != 0) {
			EventLogger.pageCloseEvent(contentFragment.getNoteId(), mPageOpenLastTimestamp);
			mPageOpenLastTimestamp = 0;
		}
		if (mNotepadOpenLastTimestamp != 0) {
			EventLogger.notebookCloseEvent(contentFragment.getRootId(), mNotepadOpenLastTimestamp);
			mNotepadOpenLastTimestamp = 0;
		}
	}

	/**
	 * Each selected note replaces the current page and is pushed on the back stack, so Back
	 * returns to the previous page; the same fade runs for entering, exiting and popping.
	 */
	@Override
	public void onNoteSelected(long parentId, long rootId) {
		Bundle bundle = new Bundle();
		bundle.putLong(PARENT_ID, parentId);
		bundle.putLong("root_id", rootId);
		ContentFragment fragment = ContentFragment.newInstance(bundle);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.animator.fast_fade_in, R.animator.fast_fade_out, R.animator.fast_fade_in, R.animator.fast_fade_out);
		fragmentTransaction.replace(R.id.content_container, fragment, ContentFragment.TAG).addToBackStack(null).commit();
	}

	@Override
	public void onBackPressed() {
		popFragmentFromBackStack();
	}

	/**
	 * The first page is also pushed on the back stack, so the count is 1 while it is the only
	 * page; popFragmentFromBackStack relies on this to finish instead of popping to an empty
	 * container.
	 */
	private void addFragmentToContentContainer(long noteId, long notepadId) {
		Bundle bundle = new Bundle();
		bundle.putLong(PARENT_ID, noteId);
		bundle.putLong("root_id", notepadId);
		ContentFragment fragment = ContentFragment.newInstance(bundle);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.content_container, fragment, ContentFragment.TAG).addToBackStack(null).commit();
	}

	/**
	 * Example: after pages A and B the count is 2, so Back pops to A; at a count of 1 Back
	 * finishes the activity.
	 */
	private void popFragmentFromBackStack() {
		FragmentManager fm = getFragmentManager();
		if (fm.getBackStackEntryCount() <= 1) {
			finish();
		} else {
			fm.popBackStack();
		}
	}

	@Override
	public void onContentChanged(long noteId, long notepadId, String title) {
		// The previous page's close is logged before the new page opens. Notebook events are
		// logged only when the notebook id changes, so moving between two pages of notebook 5 logs
		// page events alone. The banner is hidden because its result belongs to the page being
		// left.
		if (mPageOpenLastTimestamp != 0) {
			EventLogger.pageCloseEvent(mPageOpenLastId, mPageOpenLastTimestamp);
		}
		mPageOpenLastId = noteId;
		mPageOpenLastTimestamp = System.currentTimeMillis() / 1000;
		EventLogger.pageOpenEvent(mPageOpenLastId);
		if (mNotepadOpenLastId != notepadId) {
			if (mNotepadOpenLastTimestamp != 0) {
				EventLogger.notebookCloseEvent(mNotepadOpenLastId, mNotepadOpenLastTimestamp);
			}
			mNotepadOpenLastId = notepadId;
			mNotepadOpenLastTimestamp = System.currentTimeMillis() / 1000;
			EventLogger.notebookOpenEvent(mNotepadOpenLastId);
		}
		getSupportActionBar().setTitle(title);
		mCalculatorResultLayout.setVisibility(View.GONE);
	}

	@Override
	public void onImageZoomed(long noteId, String imageUri, String imageRemoteUrl) {
		ThreeClicksHelper.openGalleryActivity(noteId, imageUri, imageRemoteUrl, this);
	}

	@Override
	public void onQuestionCheckedChange(long calculatorId, long questionId, double value) {
		// The calculator fragment is tagged with its id as a decimal string, so id 12 gives tag
		// "12". When no such fragment is attached, the change is ignored.
		FragmentManager fragmentManager = getFragmentManager();
		String calculatorTag = String.valueOf(calculatorId);
		CalculatorFragment calculatorFragment = (CalculatorFragment) fragmentManager.findFragmentByTag(calculatorTag);
		if (calculatorFragment != null) {
			// Kept only for an attached calculator, because the share button later looks up the
			// calculator by this id.
			mCalculatorResultId = calculatorId;
			// The banner fades in only when hidden, and alpha is set to 0 before it becomes
			// visible so it does not flash at full opacity. After the fade, the text layout is
			// checked: if the last shown line is ellipsized the text is cut, so taps are enabled
			// and the down arrow shows; otherwise taps are disabled and the arrows hidden.
			if (mCalculatorResultLayout.getVisibility() == View.GONE) {
				int shortAnimationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
				mCalculatorResultLayout.setAlpha(0f);
				mCalculatorResultLayout.setVisibility(View.VISIBLE);

				mCalculatorResultLayout.animate().alpha(1f).setDuration(shortAnimationDuration).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						Layout layout = mCalculatorResultText.getLayout();
						if (layout != null) {
							int lines = layout.getLineCount();
							if (lines > 0) {
								int ellipsisCount = layout.getEllipsisCount(lines-1);
								if (ellipsisCount > 0) {
									mCalculatorResultLayout.setEnabled(true);
									mArrowsLayout.setVisibility(View.VISIBLE);
									mShowArrow.setVisibility(View.VISIBLE);
									mHideArrow.setVisibility(View.GONE);
								} else {
									mCalculatorResultLayout.setEnabled(false);
									mArrowsLayout.setVisibility(View.GONE);
								}
							}
						}
					}
				});
			}
			// The result map is updated first, so the inter-result fragments and updateResult both
			// see the new value. For calculator 12 and question 34, the inter-result tag is
			// "12_34".
			calculatorFragment.updateResultMap(questionId, value);
			HashMap<Long, Double> resultsMap = calculatorFragment.getResultsMap();
			Iterator<Long> iterator = calculatorFragment.getInterResultQuestionsList().iterator();
			while (iterator.hasNext()) {
				long interResultQuestionId = iterator.next();
				String tag = calculatorId + "_" + interResultQuestionId;
				InterResultFragment interResultFragment = (InterResultFragment) fragmentManager.findFragmentByTag(tag);
				if (interResultFragment != null) {
					interResultFragment.updateInterResultText(resultsMap);
				}
			}
			calculatorFragment.updateResult();
			// Every change collapses the text back to the configured line limit.
			mIsCalcResultUnfold = false;
			mCalculatorResultText.setMaxLines(getResources().getInteger(R.integer.max_number_of_lines_on_calc_result));
			// NaN or infinite results are shown as 0. The "#.##" pattern keeps at most two
			// decimals, so 3.456 shows as "3.46" and 2.0 as "2".
			Double result = calculatorFragment.getCalculatorResult();
			if (result.isNaN() || result.isInfinite()) {
				result = 0.0;
			}
			mCalculatorResult.setText(new DecimalFormat("#.##").format(result));

			CalculatorFragment.AnswerTextAndColor textAndColor = calculatorFragment.getCalculatorResultTextAndColor();
			if (textAndColor != null) {
				mCalculatorResultText.setText(textAndColor.getText());
				// The color is stored without "#", so "FF0000" becomes "#FF0000". A string that
				// cannot be parsed makes parseColor throw, and both catch branches fall back to
				// the default background.
				String color = textAndColor.getColor();
				if (color != null) {
					try {
						mCalculatorResultLayout.setBackgroundColor(Color.parseColor("#" + color));
					} catch (NumberFormatException e) {
						e.printStackTrace();
						mCalculatorResultLayout.setBackgroundColor(getResources().getColor(R.color.calculator_result_background_color));
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						mCalculatorResultLayout.setBackgroundColor(getResources().getColor(R.color.calculator_result_background_color));
					}
				} else {
					mCalculatorResultLayout.setBackgroundColor(getResources().getColor(R.color.calculator_result_background_color));
				}
			} else {
				// With no text and color, the banner is hidden even if it has just started to fade
				// in.
				mCalculatorResultLayout.setVisibility(View.GONE);
			}

			// The same ellipsis check runs now for a banner that is already visible, because the
			// animation listener above runs only after a fade-in.
			Layout layout = mCalculatorResultText.getLayout();
			if (layout != null) {
				int lines = layout.getLineCount();
				if (lines > 0) {
					int ellipsisCount = layout.getEllipsisCount(lines-1);
					if (ellipsisCount > 0) {
						mCalculatorResultLayout.setEnabled(true);
						mArrowsLayout.setVisibility(View.VISIBLE);
						mShowArrow.setVisibility(View.VISIBLE);
						mHideArrow.setVisibility(View.GONE);
					} else {
						mCalculatorResultLayout.setEnabled(false);
						mArrowsLayout.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public void onNavigationUp() {
		popFragmentFromBackStack();
	}

	@Override
	public void mediaPlayerStarted(String tag) {
		// For each new player started, we stop the previously started one
		if (!tag.equals(mPlayingMediaPlayerId)) {
			stopMediaPlayer();
			mPlayingMediaPlayerId = tag;
		}
	}

	/**
	 * The playing fragment is found by its tag; if it is no longer attached, only the tracked tag
	 * is cleared.
	 */
	private void stopMediaPlayer() {
		if (mPlayingMediaPlayerId != null) {
			AudioParagraphFragment mediaFragment = (AudioParagraphFragment) getFragmentManager().findFragmentByTag(mPlayingMediaPlayerId);
			if (mediaFragment != null) {
				mediaFragment.pauseMediaPlayer();
			}
			mPlayingMediaPlayerId = null;
		}
	}

	@Override
	public String getCalcChoiceQuestionResultText(long calculatorId, long questionId) {
		FragmentManager fragmentManager = getFragmentManager();
		String questionTag = calculatorId + "_" + questionId;
		CalcChoiceQuestionFragment resultTextFragment = (CalcChoiceQuestionFragment) fragmentManager.findFragmentByTag(questionTag);
		String text = "";
		if (resultTextFragment != null) {
			text = resultTextFragment.getAnswerText();
		}
		return text;
	}
}
