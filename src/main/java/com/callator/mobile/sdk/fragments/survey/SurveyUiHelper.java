package com.callator.mobile.sdk.fragments.survey;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.callator.mobile.features.callinfo.CallInfoManager;
import com.callator.mobile.features.calllog.CallLogTrackingService;
import com.callator.mobile.sdk.HostApplication;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.fragments.survey.controls.QuestionUi;
import com.callator.mobile.sdk.fragments.survey.controls.QuestionUiHelper;
import com.callator.mobile.sdk.model.survey.response.SurveyResponse;
import com.callator.mobile.sdk.model.survey.response.SurveyResponseQuestion;
import com.callator.mobile.sdk.model.survey.ui.SurveyDef;
import com.callator.mobile.sdk.model.survey.ui.SurveyPage;
import com.callator.mobile.sdk.model.survey.ui.SurveyQuestion;
import com.callator.mobile.sdk.model.survey.ui.SurveyRule;
import com.callator.mobile.sdk.model.survey.ui.SurveyTheme;
import com.callator.mobile.sdk.service.AdStorageHelper;
import com.callator.mobile.sdk.views.CallatorOnRatingBarInterface;
import com.callator.mobile.utils.DeviceInfo;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Handles the survey UI operations that do not depend on the question type.
 * Objects of this class build the survey UI from its JSON definition and keep
 * all references necessary for the UI state management.
 *
 * Objects of the class act as the event listener of the survey views.
 *
 * An instance is meant to manage just one survey.
 */
public class SurveyUiHelper
	implements TextWatcher,
		View.OnClickListener,
		View.OnTouchListener,
		AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener,
		CallatorOnRatingBarInterface
{
	// - - - - - Constants - - - - -
	/**
	 * Format of the date stored in the survey response.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	/**
	 * Delay in ms before a user interaction is handled. Each further interaction
	 * within this time postpones the handling.
	 */
	private final static long INTERACTION_TIMEOUT_MS = 200L;
	/**
	 * Key of the response JSON in the response bundle.
	 */
	public static final String RESPONSE_KEY_JSON = "json";
	public static final String RESPONSE_KEY_SURVEY_ID = "surveyId";
	public static final String RESPONSE_KEY_RESPONSE_URI = "responseUri";
	/**
	 * Key of the unique id of the survey response.
	 */
	public final static String RESPONSE_KEY_RESPONSE_ID = "responseId";
	public final static String RESPONSE_KEY_CORRELATION_ID = "correlationId";
	public final static String RESPONSE_KEY_IS_PARTIAL = "isPartial";
	/**
	 * Status of survey response indicating that the submission was automatic.
	 */
	public final static String SUBMIT_STATUS_AUTO = "auto";
	/**
	 * Status of survey response indicating that the submission was acknowledged by the user.
	 */
	public final static String SUBMIT_STATUS_ACKNOWLEDGED = "ack";
	// - - - - - Static attributes - - - - -
	/**
	 * Log tag.
	 */
	private static final String TAG = "SurveyUiHelper";
	/**
	 * Optional normal font in the assets.
	 */
	private static final String SURVEY_FONT_NORMAL_TTF = "callator_survey_font_normal.ttf";
	/**
	 * Optional bold font in the assets.
	 */
	private static final String SURVEY_FONT_BOLD_TTF = "callator_survey_font_bold.ttf";
	/**
	 * Fonts are loaded from the assets only once per process.
	 */
	private static boolean mIsFontChecked;
	/**
	 * Normal typeface; the bold one is used if only that was found.
	 */
	private static Typeface mTypeFaceNormal;
	/**
	 * Bold typeface; the normal one is used if only that was found.
	 */
	private static Typeface mTypeFaceBold;
	/**
	 * Whether at least one of the fonts was found in the assets.
	 */
	private static boolean mIsFontSpanUsed;
	/**
	 * Initial view id to be used
	 */
	private static final int VIEW_ID_START = 1000;
	/**
	 * {@link Handler} to ensure code execution on the main thread
	 */
	private final Handler mHandler;
	/**
	 * Input manager for closing ime.
	 */
	private final InputMethodManager mInputMethodManager;
	// - - - - - Attributes - - - - -
	/**
	 * Helps managing requiredness and visibility of questions based on survey rules.
	 */
	private final SurveyUiRuleHelper mSurveyUiRuleHelper = new SurveyUiRuleHelper();
	/**
	 * When generating new view, we utilize the pool of view ids. We started
	 * with {@link #VIEW_ID_START} and with each request the value is incremented.
	 */
	private int mNextViewId = VIEW_ID_START;
	/**
	 * Runnable that can be posted to {@link #mHandler} for execution after a delay.
	 */
	private final Runnable mUserInteractionRunnable;
	/**
	 * Creates the separators, titles and views of the questions.
	 */
	private final QuestionUiHelper mQuestionUiHelper;
	/**
	 * Storage the survey responses are queued in.
	 */
	private final AdStorageHelper mAdStorageHelper;
	/**
	 * Context for creating the views and accessing resources (strings, dimensions...)
	 */
	private final Context mContext;
	/**
	 * Listener for notifying the UI parent (owner) of important
	 * events (such as submit button pressed)
	 */
	private final SurveyUiListener mListener;
	/**
	 * Parent view the survey UI is added to.
	 */
	private ViewGroup mParentViewGroup;
	/**
	 * Root of the generated survey UI (the view pager); null if the JSON could not be converted.
	 */
	private final ViewGroup mViewGroup;
	/**
	 * Back button; visible whenever going back makes sense.
	 */
	private final Button mBtnBack;
	/**
	 * Next button; visible on all but the last page.
	 */
	private final Button mBtnNext;
	/**
	 * Submit button; visible only on the last page.
	 */
	private final View mBtnSubmit;
	/**
	 * Scroll view of the most recently generated page.
	 */
	private ScrollView scrollView;
	/**
	 * Id of the response; generated if none was passed.
	 */
	private final String mResponseId;
	/**
	 * Correlation id passed to the survey, if any.
	 */
	private final String mCorrelationId;
	/**
	 * Language of the survey, taken from the survey definition.
	 * It is put into the submitted {@link SurveyResponse}.
	 */
	private String mLanguage;
	/**
	 * ID of the survey.
	 */
	private String mSurveyId;
	/**
	 * URI for the submission of the completed {@link SurveyResponse}.
	 */
	private String mResponseUri;
	/**
	 * List of rules defined in the survey definition
	 */
	private ArrayList<SurveyRule> mRules;
	/**
	 * UI data of the questions, grouped by page index.
	 */
	private ArrayList<ArrayList<QuestionUi.UiData>> mUiDatasByPageIndex;
	/**
	 * UI data of the questions, keyed by question id.
	 */
	private HashMap<String, QuestionUi.UiData> mUiDatasByQuestionId;
	/**
	 * Focusable layout of each page, used to take the focus away from the questions
	 */
	private View[] mRemoveFocusViews;
	/**
	 * View pager holding the pages of the survey
	 */
	private ViewPager mViewPager;
	/**
	 * Results of evaluated rules, keyed by rule id. Rules are evaluated on each interaction.
	 * Read via {@link #getRuleResultSnapshot(String)}.
	 */
	private HashMap<String, Boolean> mRuleResults = new HashMap<String, Boolean>();
	/**
	 * If present, this is ID of the rule whose positive result submits the survey automatically.
	 */
	private String mAutosubmitRule;
	/**
	 * Flag set after the first handled user interaction.
	 */
	private boolean mDidUserInteract;
	/**
	 * Is UI added to the parent ViewGroup
	 */
	private boolean mIsUiAdded;
	/**
	 * Display metrics used for converting dimensions
	 */
	private final DisplayMetrics mDisplayMetrics;
	/**
	 * Customisation / theme for survey UI
	 */
	private final SurveyTheme mSurveyTheme;
	/**
	 * ID of subscriber that filled the survey
	 */
	private final String mSubscriberId;
	// - - - - - Static methods - - - - -
	/**
	 * Loads a typeface from the assets.
	 * @return the typeface, or null if it could not be loaded
	 */
	private static Typeface createTypeFace(final Context context, final String assetName) {
		Typeface result = null;
		try {
			final AssetManager assets = context.getApplicationContext().getAssets();
			result = Typeface.createFromAsset(assets, assetName);
		} catch (Exception ignored) {
			Logger.logException(ignored);
		}
		return result;
	}
	// - - - - - Constructors - - - - -
	/**
	 * Builds the survey UI from the JSON definition.
	 * @param displayMetrics   used for converting dimensions
	 * @param listener         for notifying the owner of important events (ex.: submit button pressed)
	 * @param parentViewGroup  parent the pages and the survey UI are added to
	 * @param btnBack          button for going to the previous page
	 * @param btnNext          button for going to the next page
	 * @param btnSubmit        button for submitting the response
	 * @param reader           read JSON def. from
	 * @param surveyTheme      if not null, Survey UI theme (overrides defaults)
	 * @param correlationId    correlation id of the survey, may be empty
	 * @param responseId       response id; a new one is generated if empty
	 * @param subscriberId     ID of the subscriber who fills in the survey
	 */
	public SurveyUiHelper(final Context context,
						  final LayoutInflater inflater,
						  final DisplayMetrics displayMetrics,
						  final SurveyUiListener listener,
						  final ViewGroup parentViewGroup,
						  final View btnBack,
						  final View btnNext,
						  final View btnSubmit,
						  final Reader reader,
						  final SurveyTheme surveyTheme,
						  final String correlationId,
						  final String responseId,
						  final String subscriberId)
	{
		mContext = context;
		mDisplayMetrics = displayMetrics;
		mListener = listener;
		mParentViewGroup = parentViewGroup;
		mBtnBack = (Button)btnBack;
		mBtnNext = (Button)btnNext;
		mBtnSubmit = btnSubmit;
		mCorrelationId = correlationId;
		// An empty or null response id is replaced with a random UUID.
		mResponseId = checkOrCreateResponseId(responseId);
		mSurveyTheme = surveyTheme;
		mQuestionUiHelper = new QuestionUiHelper(context, inflater, this);
		mAdStorageHelper = AdStorageHelper.getInstance();
		mSubscriberId = subscriberId;
		mHandler = new Handler(Looper.getMainLooper());
		mUserInteractionRunnable = createUserInteractionRunnable();
		mInputMethodManager 	= (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		/**
		 * Listen for clicks on back & next buttons to move along pages of the ViewPager and for submit button for submission of the survey.
		 */
		btnBack.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		if (mContext.getResources().getBoolean(R.bool.callator_enable_survey_next_button_check_mark)) {
			/**
			 * Replace the chevron layer of the next button with the check mark icon
			 */
			LayerDrawable layerDrawable = (LayerDrawable) mBtnNext.getBackground();
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.callator_survey_next_button_check_icon);
			layerDrawable.setDrawableByLayerId(R.id.callator_chevron_next, drawable);
		}
		/**
		 * Returns null when there is an exception or non-compliant JSON.
		 * Throws no exceptions.
		 */
		mViewGroup = convertJsonToUi(reader);
	}
	// - - - - - Instance methods - - - - -
	/**
	 * @param responseId     response id passed to the helper, may be empty
	 * @return the passed response id, or a newly generated one if it is empty
	 */
	private String checkOrCreateResponseId(final String responseId) {
		return TextUtils.isEmpty(responseId) ? generateResponseId() : responseId;
	}
	private void closeIme() {
		mInputMethodManager.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
	}
	/**
	 * Converts input source (reader) of JSON document into generated (dynamic) UI: a ViewPager
	 * with all pages (and their questions) defined as part of the survey.
	 *
	 * @param reader
	 * @return ViewPager containing all pages (and questions) of the survey, or null if there are no pages or the JSON could not be read.
	 */
	private ViewGroup convertJsonToUi(final Reader reader) {
		log("convertJsonToUi()");
		ViewPager result = null;
		try {
			final SurveyDef sd = new Gson().fromJson(reader, SurveyDef.class);
			/**
			 * Valid and usable JSON
			 */
			if ((sd != null) && sd.hasPages()) {
				mListener.onSetSurveyTitle(getSpannedText(sd.title, true));
				final ViewGroup[] pages = generatePages(sd);
				/**
				 * Page navigation bar is shown if there is at least one page
				 */
				mListener.onShowPageNavigationBar((pages != null) && (pages.length >= 1));
				// The view pager is created only after the pages, since the adapter receives the
				// finished page array.
				mViewPager = generateViewPager(sd, pages);
				result = mViewPager;
				/**
				 * Copy fields needed for the response (like the URI for sending it)
				 */
				mLanguage = sd.language;
				mSurveyId = sd.id;
				mResponseUri = sd.getResponseUri();
				/**
				 * Make rules available to this UI helper
				 */
				mRules = sd.rules;
				/**
				 * Make autosubmit Rule id available to this UI helper
				 */
				mAutosubmitRule = (sd.options != null ? sd.options.autoSubmitRule : null);
			} else {
				log("convertJsonToUi: No pages in survey");
			}
		} catch (Exception ignored) {
			Logger.logException(ignored);
		}
		return result;
	}
	private Runnable createUserInteractionRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				log("User interaction");
				/**
				 * Determine next / submit buttons state
				 */
				validatePageState();
				mDidUserInteract = true;
				mListener.onSurveyUserInteraction();
				/**
				 * If autosubmit rule is set, check state of the rule and submit survey if it is true
				 */
				if (!TextUtils.isEmpty(mAutosubmitRule)) {
					// The auto submit rule is read after validatePageState(), which refreshes the
					// rule results for this interaction.
					final boolean isAutoSubmit = getRuleResultSnapshot(mAutosubmitRule);
					if (isAutoSubmit) {
						/**
						 * Stop execution....
						 */
						removeInteractionCallback();
						/**
						 * ... and submit the response
						 */
						submitResponse(SUBMIT_STATUS_ACKNOWLEDGED);
						mListener.onSurveySubmitClicked();
					}
				}
			}
		};
	}
	private ViewGroup[] generatePages(final SurveyDef surveyDef) {
		/**
		 * Now we know the length of ViewPager
		 */
		final ViewGroup[] result = new ViewGroup[surveyDef.pages.size()];
		mUiDatasByPageIndex = new ArrayList<ArrayList<QuestionUi.UiData>>();
		mUiDatasByQuestionId = new HashMap<String, QuestionUi.UiData>();
		/**
		 * Index of the question across all pages
		 */
		int questionIndex = 0;

		// One focus view per page, indexed like the pages, so removeFocus() can use the current
		// item index.
		mRemoveFocusViews = new View[surveyDef.pages.size()];
		/**
		 * One survey page
		 */
		for (int pageIdx = 0; pageIdx < result.length; pageIdx++) {
			/**
			 * Track (populate with) all UI datas for the current page
			 */
			final ArrayList<QuestionUi.UiData> questionUiDatas = new ArrayList<QuestionUi.UiData>();
			/**
			 * Using ScrollView for the QuestionUi layouts on pages
			 */
			scrollView = new ScrollView(mContext);
			scrollView.setId(generateViewId());
			scrollView.setOnTouchListener(this);
			/**
			 * Vertical layout holding the questions of the page
			 */
			final LinearLayout childViewGroup = new LinearLayout(mContext);
			childViewGroup.setId(generateViewId());
			childViewGroup.setOrientation(LinearLayout.VERTICAL);
			childViewGroup.setOnTouchListener(this);
			/**
			 * Translate question into the UI
			 */
			final SurveyPage page = surveyDef.pages.get(pageIdx);
			final int count = page.questions.size();
			/**
			 * Single question of the page
			 */
			for (int qIdx = 0; qIdx < count; qIdx++) {
				final SurveyQuestion q = page.questions.get(qIdx);
				/**
				 * Separator line view above QuestionUi has to be added first to the layout
				 */
				final View separator = mQuestionUiHelper.createQuestionSeparator(childViewGroup);
				childViewGroup.addView(separator);
				final ViewGroup title =  (ViewGroup)mQuestionUiHelper.createTitle(q, questionIndex, childViewGroup);
				childViewGroup.addView(title);
				/**
				 * QuestionUi
				 */
				QuestionUi.UiData uiData = mQuestionUiHelper.createQuestion(q, childViewGroup);
				uiData.setRelatedViews(new View[] {
					/**
					 * Separator
					 */
					separator,
					/**
					 * Title
					 */
					title
				});
				uiData.setTitleViewGroup(title);
				questionUiDatas.add(uiData);
				/**
				 * Track this UI data object under its question id
				 */
				mUiDatasByQuestionId.put(q.id, uiData);
				/**
				 * Attach view to parent
				 */
				childViewGroup.addView(uiData.getView());
				questionIndex++;
			}

			scrollView.addView(childViewGroup);

			// The layout must be focusable in touch mode so it can take the focus away from text
			// inputs.
			childViewGroup.setClickable(true);
			childViewGroup.setFocusable(true);
			childViewGroup.setFocusableInTouchMode(true);
			mRemoveFocusViews[pageIdx] = childViewGroup;

			/**
			 * Add ScrollView with questions to array of pages
			 */
			result[pageIdx] = scrollView;
			mUiDatasByPageIndex.add(questionUiDatas);

			// Each page is added to the parent here, before the view pager takes it over through
			// the adapter.
			mParentViewGroup.addView(result[pageIdx]);
		}

		return result;
	}
	/**
	 * Iterates through the question UI components and generates the {@link SurveyResponse}
	 * from them. Its JSON and the partial flag (a required question was not answered) are put into the bundle.
	 * @param response bundle the response is put into
	 * @return true if at least one question was answered
	 */
	private boolean generateResponseFromUi(final Bundle response, final String status, final String deviceId) {
		final String date = getCurrentDateString();
		final SurveyResponse sr = new SurveyResponse(date, TimeZone.getDefault().getID(), mLanguage, status, deviceId);
		/**
		 * Whether any question was answered
		 */
		boolean didUserAnswer = false;
		/**
		 * Cleared when a required question was not answered
		 */
		boolean didSubmitAllRequiredQuestions = true;
		for (final ArrayList<QuestionUi.UiData> questionUiDatas : mUiDatasByPageIndex) {
			for (final QuestionUi.UiData questionUiData : questionUiDatas) {
				final SurveyQuestion question = questionUiData.getQuestion();
				log(String.format("Processing answer for %s (id: %s)", question.title, question.id));
				boolean isQuestionRequired = isQuestionRequiredCurrently(questionUiData);
				// A required question that is not visible or has no valid selection marks the
				// response as partial, and its answers are left out of the response.
				if (isQuestionRequired && !(questionUiData.isVisible() && questionUiData.hasValidSelection(true))) {
					log("No answer given for required question (or not visible) => partial response");
					didSubmitAllRequiredQuestions = false;
				} else if(questionUiData.isVisible()){
					final SurveyResponseQuestion srq = new SurveyResponseQuestion(question.id);
					questionUiData.addAnswersIfAny(srq);
					if (srq.isAnswered()) {
						log(String.format("Adding response for %s question", isQuestionRequired ? "required" : "optional"));
						sr.addQuestion(srq);
						didUserAnswer = true;
					} else {
						log(String.format("No answer given for %s question", isQuestionRequired ? "required" : "optional"));
					}
				} else {
					log("Invisible optional question - omitting from the results");
				}
			}
		}

		// Nothing is put into the bundle when no question was answered, so the caller must not
		// read the JSON or partial flag in that case.
		if (didUserAnswer) {
			// Submission attributes are requested from the listener only for the acknowledged
			// status, never for the automatic one.
			if(SUBMIT_STATUS_ACKNOWLEDGED.equals(status)){
				final Map<String, Object> attributes = mListener.onSupplySurveySubmissionAttributes();
				if (attributes != null && !attributes.isEmpty()) {
					sr.setAttributes(attributes);
				}
			}
			// The partial flag is true when at least one currently required question was left
			// unanswered, while the response is still submitted.
			response.putBoolean(RESPONSE_KEY_IS_PARTIAL, !didSubmitAllRequiredQuestions);
			/**
			 * Serialization
			 */
			final String responseJson = new Gson().toJson(sr);
			response.putString(RESPONSE_KEY_JSON, responseJson);
			log("Response JSON:");
			log(responseJson);
		}

		return didUserAnswer;
	}
	/**
	 * A random UUID is used as the response id.
	 */
	private String generateResponseId() {
		return UUID.randomUUID().toString();
	}
	private ViewPager generateViewPager(final SurveyDef surveyDef, final ViewGroup[] pages) {
		final SurveyViewPager viewPager = new SurveyViewPager(mContext);
		viewPager.setId(generateViewId());
		viewPager.setAdapter(new SurveyPagerAdapter(mContext, pages, this));
		/**
		 * All pages are kept in memory
		 */
		viewPager.setOffscreenPageLimit(pages.length);
		return viewPager;
	}
	@SuppressWarnings("deprecation")
	private String getCurrentDateString() {
		/**
		 * US locale keeps the date format independent of the device locale
		 */
		final SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		return sdf.format(new Date());
	}
	@SuppressWarnings("deprecation")
	private Drawable[] getDrawableArrayFromViewBackground(final StateListDrawable stateDrawable) {
		final DrawableContainer.DrawableContainerState drawableContainerState =
				(DrawableContainer.DrawableContainerState) stateDrawable.getConstantState();
		final Drawable[] drawableItems = drawableContainerState.getChildren();
		/**
		 * First two states: disabled and enabled
		 */
		return new Drawable[] { drawableItems[0], drawableItems[1] };
	}
	/**
	 * @return span with the bold or normal survey typeface, or null if no font was found in the assets
	 */
	public static FontSpan getFontSpan(final boolean isBold) {
		// Returns null when no font was found, so callers must not set the span blindly.
		return mIsFontSpanUsed ? new FontSpan(isBold ? mTypeFaceBold : mTypeFaceNormal) : null;
	}
	/**
	 * Applies the survey font to the text when at least one font was found in the assets.
	 *
	 * See {@link #init(Context)}
	 * @param isBold
	 * @return the spanned text, or the given text if it is empty or no font is used
	 */
	public static CharSequence getSpannedText(final CharSequence string, final boolean isBold) {
		CharSequence text = string;
		// An empty text is returned as it is, because a span over zero characters has no effect.
		if (!TextUtils.isEmpty(string) && mIsFontSpanUsed) {
			final SpannableString spannableString = new SpannableString(string);
			spannableString.setSpan(getFontSpan(isBold), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text = spannableString;
		}
		return text;
	}
	private GradientDrawable[] getGradientDrawableArrayFromViewBackground(final StateListDrawable stateDrawable) {
		final DrawableContainer.DrawableContainerState drawableContainerState =
			(DrawableContainer.DrawableContainerState) stateDrawable.getConstantState();
		final Drawable[] drawableItems = drawableContainerState.getChildren();

		// The cast fails unless both first states of the state list are gradient drawables.
		return new GradientDrawable[] { (GradientDrawable) drawableItems[0], (GradientDrawable) drawableItems[1] };
	}
	/**
	 * @param ruleId
	 * @return boolean result of given rule. Returns false if no previous result was found
	 */
	private boolean getRuleResultSnapshot(final String ruleId) {
		final Boolean result = mRuleResults.get(ruleId);
		return Boolean.TRUE.equals(result);
	}
	public static Typeface getTypeface(final boolean isBold) {
		return mIsFontSpanUsed ? (isBold ? mTypeFaceBold : mTypeFaceNormal) : null;
	}
	/**
	 * Loads the survey fonts from the assets (only once)
	 */
	public static void init(final Context context) {
		// The flag is set before loading, so a failed load is not retried in this process.
		if (!mIsFontChecked) {
			mIsFontChecked = true;
			final Typeface tfNormal = createTypeFace(context, SURVEY_FONT_NORMAL_TTF);
			final Typeface tfBold = createTypeFace(context, SURVEY_FONT_BOLD_TTF);
			mIsFontSpanUsed = (tfNormal != null) || (tfBold != null);
			if (mIsFontSpanUsed) {
				// When only one font exists it is used for both weights, so callers get a typeface
				// for either weight whenever any font was found.
				mTypeFaceNormal = tfNormal != null ? tfNormal : tfBold;
				mTypeFaceBold = tfBold != null ? tfBold : tfNormal;
			}
		}
	}
	/**
	 * Checks the required override first, then the required rule, then the required flag of the given QuestionUi
	 * @param questionUiData
	 * @return whether the question is currently required
	 */
	private boolean isQuestionRequiredCurrently(final QuestionUi.UiData questionUiData){
		boolean isQuestionRequired;
		// check override
		isQuestionRequired = questionUiData.getRequiredOverride(questionUiData);
		// A true override wins; the rule or flag is consulted only when the override is false.
		if (!isQuestionRequired) {
			// check rules
			final String requiredRuleId = questionUiData.getRequiredRuleId();
			// The snapshot never returns null, so once a required rule id is set, the rule result
			// alone decides and the required flag is not used.
			final Boolean ruleResult = TextUtils.isEmpty(requiredRuleId) ? null : getRuleResultSnapshot(requiredRuleId);
			// no rule - use default flag
			isQuestionRequired = (ruleResult == null ? questionUiData.isRequiredByFlag() : ruleResult);
		}
		return isQuestionRequired;
	}
	/**
	 * Notifies the host application that the survey was submitted.
	 *
	 * @param correlationId     correlation id of the submitted response
	 */
	private void notifyHostAppAboutSubmission(final String correlationId) {
		final HostApplication ha = CallatorService.getHostApplication();
		if (ha != null) {
			final Bundle result = new Bundle();
			/**
			 * ID of Subscriber - ID of person filling survey
			 */
			result.putString("m-subs-id", mSubscriberId);
			/**
			 * Survey correlation ID
			 */
			result.putString("s-corr-id", correlationId);
			/**
			 * Survey ID, instance ID - ID of the survey
			 */
			result.putString("s-inst-id", mSurveyId);
			ha.onCallatorEvent(HostApplication.CallatorEvent.SURVEY_SUBMITTED, result);
		}
	}
	/**
	 * An interaction with a question schedules the interaction handling,
	 * but only once the UI has been added to the parent.
	 */
	private void onQuestionInteraction() {
		// Interactions before addSurveyUi() are ignored, for example those fired while the
		// question views are being filled during construction.
		if (mIsUiAdded) {
			log("onQuestionInteraction()");
			submitInteractionCallback();
		}
	}
	private void removeFocus() {
		/**
		 * Move the focus to the layout of the current page
		 */
		mRemoveFocusViews[mViewPager.getCurrentItem()].requestFocus();
	}
	/**
	 * Cancels the pending interaction handling on {@link #mHandler}.
	 */
	private void removeInteractionCallback() {
		mHandler.removeCallbacks(mUserInteractionRunnable);
	}
	private void setButtonFont(final View btn) {
		if (mIsFontSpanUsed && (btn instanceof TextView)) {
			final TextView tv = (TextView) btn;
			final CharSequence text = tv.getText();
			/**
			 * Only texts that are not spanned yet are changed
			 */
			if (!(text instanceof Spannable)) {
				tv.setText(getSpannedText(text, false));
			}
		}
	}
	private void setQuestionUiTitleNumberOnAllPages() {
		/**
		 * Initial question number is 1
		 */
		int titleNumber = 1;
		for (final ArrayList<QuestionUi.UiData> questionUiDatas : mUiDatasByPageIndex) {
			for (final QuestionUi.UiData questionUiData : questionUiDatas) {
				if (questionUiData.isVisible()) {
					questionUiData.setTitleNumber(titleNumber++);
				}
			}
		}
	}
	/**
	 * Propagate results of rules with effects on visibility of questions
	 */
	private void setQuestionUiVisibilityOnAllPages() {
		// Iterates in hash map order, so when several questions appear at once the scroll target
		// is the last one visited, not necessarily the lowest one.
		for (final QuestionUi.UiData questionUiData : mUiDatasByQuestionId.values()) {
			final String displayRuleId = questionUiData.getDisplayRuleId();
			if (displayRuleId != null) {
				// The snapshot never returns null, so a rule without a result hides the question
				// rather than showing it.
				final Boolean ruleResult = getRuleResultSnapshot(displayRuleId);
				/**
				 * No result found, default to visible.
				 */
				final boolean showQuestion = (ruleResult == null ? true : ruleResult);
				/**
				 * Also scroll down to question to make it visible for a user
				 */
				boolean scrollToQuestion = false;
				if (showQuestion) {
					// check original non-available state
					scrollToQuestion = (questionUiData.getView().getVisibility() == View.GONE) ? true : false;
				}
				questionUiData.setVisibility(showQuestion);
				if (scrollToQuestion) {
					scrollToView(questionUiData.getView());
				}
			}
		}
	}
	/**
	 * Prepare survey UI according to set survey theme
	 */
	private void setupSurveyUiButtonsTheme() {
		if (mSurveyTheme != null) {
			/**
			 * Next page button
			 */
			final LayerDrawable nextBackgroundLayerDrawable = (LayerDrawable) mBtnNext.getBackground();
			final GradientDrawable[] nextButtonBackgroundDrawables = getGradientDrawableArrayFromViewBackground(
				(StateListDrawable) nextBackgroundLayerDrawable.findDrawableByLayerId(R.id.callator_background_next)
			);
			final GradientDrawable nextBackgroundDisabled = nextButtonBackgroundDrawables[0];
			final GradientDrawable nextBackgroundEnabled = nextButtonBackgroundDrawables[1];
			// layerDrawable for chevron. Chevron is StateListDrawable with disabled and default states
			Drawable nextStateChevronDisabled = null, nextStateChevronEnabled = null;
			final StateListDrawable nextChevronLayerDrawable = (StateListDrawable) nextBackgroundLayerDrawable.findDrawableByLayerId(R.id.callator_chevron_next);
			if (nextChevronLayerDrawable != null) {
				final Drawable[] nextChevronDrawables = getDrawableArrayFromViewBackground(nextChevronLayerDrawable);
				nextStateChevronDisabled = nextChevronDrawables[0];
				nextStateChevronEnabled = nextChevronDrawables[1];
			}
			/**
			 * Previous page button
			 */
			final LayerDrawable prevBackgroundLayerDrawable = (LayerDrawable) mBtnBack.getBackground();
			final GradientDrawable[] prevButtonBackgroundDrawables = getGradientDrawableArrayFromViewBackground(
				(StateListDrawable) prevBackgroundLayerDrawable.findDrawableByLayerId(R.id.callator_background_back)
			);
			final GradientDrawable prevBackgroundDisabled = prevButtonBackgroundDrawables[0];
			final GradientDrawable prevBackgroundEnabled = prevButtonBackgroundDrawables[1];
			// layerDrawable for chevron. Chevron is StateListDrawable with disabled and default states
			Drawable prevStateChevronDisabled = null, prevStateChevronEnabled = null;
			final StateListDrawable prevChevronLayerDrawable = (StateListDrawable) prevBackgroundLayerDrawable.findDrawableByLayerId(R.id.callator_chevron_back);
			if (prevChevronLayerDrawable != null) {
				final Drawable[] prevChevronDrawables = getDrawableArrayFromViewBackground(prevChevronLayerDrawable);
				prevStateChevronDisabled = prevChevronDrawables[0];
				prevStateChevronEnabled = prevChevronDrawables[1];
			}
			/**
			 * Submit button
			 */
			final GradientDrawable[] submitButtonBackgroundDrawables = getGradientDrawableArrayFromViewBackground(
				(StateListDrawable) mBtnSubmit.getBackground()
			);

			// chevron color
			if (nextStateChevronEnabled != null && mSurveyTheme.next_button_enabled_icon_color != null) {
				nextStateChevronEnabled.setColorFilter(
					mSurveyTheme.getColor(mSurveyTheme.next_button_enabled_icon_color),
					PorterDuff.Mode.SRC_IN
				);
			}
			if (nextStateChevronDisabled != null && mSurveyTheme.next_button_disabled_icon_color != null) {
				nextStateChevronDisabled.setColorFilter(
					mSurveyTheme.getColor(mSurveyTheme.next_button_disabled_icon_color),
					PorterDuff.Mode.SRC_IN
				);
			}
			if (prevStateChevronEnabled != null && mSurveyTheme.prev_button_enabled_icon_color != null) {
				prevStateChevronEnabled.setColorFilter(
					mSurveyTheme.getColor(mSurveyTheme.prev_button_enabled_icon_color),
					PorterDuff.Mode.SRC_IN
				);
			}
			if (prevStateChevronDisabled != null && mSurveyTheme.prev_button_disabled_icon_color != null) {
				prevStateChevronDisabled.setColorFilter(
					mSurveyTheme.getColor(mSurveyTheme.prev_button_disabled_icon_color),
					PorterDuff.Mode.SRC_IN
				);
			}
			// button border radius
			if (mSurveyTheme.next_button_corners != null) {
				final int borderRadius = mSurveyTheme.getPixelDimension(
					mSurveyTheme.next_button_corners,
					getDisplayMetrics()
				);
				nextBackgroundDisabled.setCornerRadius(borderRadius);
				nextBackgroundEnabled.setCornerRadius(borderRadius);
			}
			if (mSurveyTheme.prev_button_corners != null) {
				final int borderRadius = mSurveyTheme.getPixelDimension(
					mSurveyTheme.prev_button_corners,
					getDisplayMetrics()
				);
				prevBackgroundDisabled.setCornerRadius(borderRadius);
				prevBackgroundEnabled.setCornerRadius(borderRadius);
			}
			// button colors
			if (mSurveyTheme.next_button_disabled_background_color != null) {
				nextBackgroundDisabled.setColor(mSurveyTheme.getColor(mSurveyTheme.next_button_disabled_background_color));
			}
			if (mSurveyTheme.next_button_enabled_background_color != null) {
				nextBackgroundEnabled.setColor(mSurveyTheme.getColor(mSurveyTheme.next_button_enabled_background_color));
			}
			if ((mSurveyTheme.next_button_outline_color != null) && (mSurveyTheme.next_button_stroke_size != null)) {
				nextBackgroundDisabled.setStroke(mSurveyTheme.getPixelDimension(mSurveyTheme.next_button_stroke_size, getDisplayMetrics()),
					mSurveyTheme.getColor(mSurveyTheme.next_button_outline_color));
				nextBackgroundEnabled.setStroke(mSurveyTheme.getPixelDimension(mSurveyTheme.next_button_stroke_size, getDisplayMetrics()),
					mSurveyTheme.getColor(mSurveyTheme.next_button_outline_color));
			}
			if (mSurveyTheme.prev_button_disabled_background_color != null) {
				prevBackgroundDisabled.setColor(mSurveyTheme.getColor(mSurveyTheme.prev_button_disabled_background_color));
			}
			if (mSurveyTheme.prev_button_enabled_background_color != null) {
				prevBackgroundEnabled.setColor(mSurveyTheme.getColor(mSurveyTheme.prev_button_enabled_background_color));
			}
			if ((mSurveyTheme.prev_button_stroke_size != null) && (mSurveyTheme.prev_button_outline_color != null)) {
				prevBackgroundDisabled.setStroke(mSurveyTheme.getPixelDimension(mSurveyTheme.prev_button_stroke_size, getDisplayMetrics()),
					mSurveyTheme.getColor(mSurveyTheme.prev_button_outline_color));
				prevBackgroundEnabled.setStroke(mSurveyTheme.getPixelDimension(mSurveyTheme.prev_button_stroke_size, getDisplayMetrics()),
					mSurveyTheme.getColor(mSurveyTheme.prev_button_outline_color));
			}
			if (mSurveyTheme.submit_button_disabled_background_color != null) {
				submitButtonBackgroundDrawables[0].setColor(mSurveyTheme.getColor(mSurveyTheme.submit_button_disabled_background_color));
			}
			if (mSurveyTheme.submit_button_enabled_background_color != null) {
				submitButtonBackgroundDrawables[1].setColor(mSurveyTheme.getColor(mSurveyTheme.submit_button_enabled_background_color));
			}
			if (mSurveyTheme.submit_button_outline_color != null) {
				// The stroke size of the submit button comes from resources, not from the theme,
				// and is truncated to whole pixels.
				final float strokeSize = mContext.getResources().getDimension(R.dimen.callator_survey_submit_button_stroke_size);
				submitButtonBackgroundDrawables[0].setStroke((int) strokeSize, mSurveyTheme.getColor(mSurveyTheme.submit_button_outline_color));
				submitButtonBackgroundDrawables[1].setStroke((int) strokeSize, mSurveyTheme.getColor(mSurveyTheme.submit_button_outline_color));
			}
			if (mSurveyTheme.submit_button_corners != null) {
				final int borderRadius = mSurveyTheme.getPixelDimension(
					mSurveyTheme.submit_button_corners,
					getDisplayMetrics()
				);
				submitButtonBackgroundDrawables[0].setCornerRadius(borderRadius);
				submitButtonBackgroundDrawables[1].setCornerRadius(borderRadius);
			}
			if (mSurveyTheme.submit_button_text_color != null) {
				((Button) mBtnSubmit).setTextColor(mSurveyTheme.getColor(mSurveyTheme.submit_button_text_color));
			}
			if (mSurveyTheme.submit_button_min_width != null) {
				final int minimumWidth = mSurveyTheme.getPixelDimension(mSurveyTheme.submit_button_min_width, getDisplayMetrics());
				mBtnSubmit.setMinimumWidth(minimumWidth);
			}
			if (mSurveyTheme.survey_submit != null) {
				((TextView) mBtnSubmit).setText(mSurveyTheme.survey_submit);
			}
			// button label
			if (mSurveyTheme.next_survey_button_text != null && !mSurveyTheme.next_survey_button_text.isEmpty()) {
				/**
				 * Background without the icon is used when the label is set from the survey theme
				 */
				mBtnNext.setBackground(null);
				mBtnNext.setText(mSurveyTheme.next_survey_button_text);
				mBtnNext.setBackground(mContext.getResources().getDrawable(R.drawable.callator_survey_next_button_background_no_icon));
				/**
				 * The button wraps its content when the label is set from the survey theme
				 */
				final ViewGroup.LayoutParams layoutParams = mBtnNext.getLayoutParams();
				// The width set here is kept in the button's own layout params and passed back
				// with setLayoutParams().
				layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				mBtnNext.setLayoutParams(layoutParams);
			}
			if (mSurveyTheme.prev_survey_button_text != null && !mSurveyTheme.prev_survey_button_text.isEmpty()) {
				/**
				 * Background without the icon is used when the label is set from the survey theme
				 */
				mBtnBack.setBackground(null);
				mBtnBack.setText(mSurveyTheme.prev_survey_button_text);
				mBtnBack.setBackground(mContext.getResources().getDrawable(R.drawable.callator_survey_prev_button_background_no_icon));
				/**
				 * The button wraps its content when the label is set from the survey theme
				 */
				final ViewGroup.LayoutParams layoutParams = mBtnBack.getLayoutParams();
				layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				mBtnBack.setLayoutParams(layoutParams);
			}
		}
	}
	/**
	 * (Re)schedules the interaction handling after {@link #INTERACTION_TIMEOUT_MS}. On timeout:
	 * 1. Call {@link #validatePageState()}
	 * 2. Set {@link #mDidUserInteract} flag
	 * 3. Check autosubmit rule and act (submit response)
	 */
	private void submitInteractionCallback() {
		// Removing before posting makes every interaction within 200 ms restart the delay, so a
		// burst of interactions is handled only once.
		removeInteractionCallback();
		mHandler.postDelayed(mUserInteractionRunnable, INTERACTION_TIMEOUT_MS);
	}
	/**
	 * Stores the response {@link Bundle} for submission on a background thread.
	 */
	private void submitResponseToSubmissionQueue(final Bundle response, final boolean hasCorrelationId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The storage write runs off the main thread; the bundle must not be changed after
				// it has been handed over here.
				mAdStorageHelper.addSurveyResponse(mContext.getApplicationContext(), response);
				if (hasCorrelationId) {
					/**
					 * Survey response has been stored, so remove the call information of the correlation id
					 */
					final CallInfoManager callInfoManager = new CallInfoManager(mContext);
					callInfoManager.removeByCorrelationId(mCorrelationId);
					CallLogTrackingService.scheduleCallLogSync(mContext);
				}
			}
		}).start();
	}
	/**
	 * Evaluates the rules, updates visibility and numbering of the questions and checks
	 * that each currently required question on the current page is answered.
	 * Unanswered visible required questions are highlighted.
	 * Enables {@link #mBtnNext} and {@link #mBtnSubmit} accordingly.
	 *
	 * @return true if all required questions on the current page are answered
	 */
	private boolean validatePageState() {
		boolean didAnswerAllRequiredQuestions = true;
		// Rules are evaluated before visibility and numbering, because both read the fresh results
		// in mRuleResults; reordering would show the state of the previous interaction.
		mSurveyUiRuleHelper.evaluateRules(mRules, mUiDatasByQuestionId, mRuleResults);
		// Visibility must be updated before numbering, since only visible questions get a title
		// number.
		setQuestionUiVisibilityOnAllPages();
		setQuestionUiTitleNumberOnAllPages();
		/**
		 * Check the questions of the current page
		 */
		final int page = mViewPager.getCurrentItem();
		for (final QuestionUi.UiData questionUiData : mUiDatasByPageIndex.get(page)) {
			/**
			 * Consider a required question. Check that the user input exists for such one
			 */
			if (isQuestionRequiredCurrently(questionUiData) && questionUiData.isVisible() && !questionUiData.hasValidSelection(true)) {
				didAnswerAllRequiredQuestions = false;
				// Only visible questions are highlighted; hidden ones do not block the page.
				questionUiData.highlight(mContext, mSurveyTheme);
			}
			else{
				questionUiData.removeHighlight(mContext, mSurveyTheme);
			}
		}
		mBtnNext.setEnabled(didAnswerAllRequiredQuestions);
		mBtnSubmit.setEnabled(didAnswerAllRequiredQuestions);
		return didAnswerAllRequiredQuestions;
	}
	/**
	 * Adds the survey UI to the parent ViewGroup.
	 * @return the survey UI, or null if it could not be generated
	 */
	public ViewGroup addSurveyUi(){
		/**
		 * ViewGroup can be null if there was some error during conversion
		 */
		if ((mViewGroup != null) && (mParentViewGroup != null)) {
			setupSurveyUiButtonsTheme();
			mParentViewGroup.addView(mViewGroup);
			setButtonFont(mBtnBack);
			setButtonFont(mBtnNext);
			setButtonFont(mBtnSubmit);
			mIsUiAdded = true;
		}
		return mViewGroup;
	}
	@Override
	public void afterTextChanged(final Editable s) {
		onQuestionInteraction();
	}
	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }
	public boolean didUserInteract() {
		return mDidUserInteract;
	}
	/**
	 * @return the next free view id
	 */
	public int generateViewId() {
		// Ids start at 1000 and grow by one per call; they are unique only within this helper.
		return mNextViewId++;
	}
	public DisplayMetrics getDisplayMetrics(){
		return mDisplayMetrics;
	}
	public SurveyTheme getTheme(){
		return mSurveyTheme;
	}
	public boolean isUiAdded() {
		return mIsUiAdded;
	}
	public void log(final String message) {
		Logger.d(TAG, message);
	}
	/**
	 * Back arrow behavior for ViewPager
	 *
	 * @return true, if the back navigation is handled
	 */
	public boolean onBackPressed() {
		// Back is handled only when not on the first page; otherwise the caller handles the back
		// press.
		final boolean handled = (mViewPager.getCurrentItem() > 0);
		/**
		 * Switch Pager to screen to the left
		 */
		if (handled) {
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
		}
		return handled;
	}
	@Override
	public void onClick(final View v) {
		/**
		 * The back button is Visible iff current item > 0
		 */
		if (v == mBtnBack) {
			// Back navigation is not validated, so the user can always leave an incomplete page
			// backwards.
			submitInteractionCallback();
			/**
			 * Switch Pager to screen to the left
			 */
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
			closeIme();
		}
		/**
		 * Next button visible iff current item < max item index
		 */
		else if (v == mBtnNext) {
			submitInteractionCallback();
			// The page changes only when the required questions on the current page are answered.
			if (validatePageState()) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			}
			closeIme();
		}
		/**
		 * The submit button is Visible iff current item == max item index
		 */
		else if (v == mBtnSubmit) {
			/**
			 * Ensure submission will not be doubled
			 */
			removeInteractionCallback();
			// Submission happens only if every currently required question on the last page is
			// answered.
			if (validatePageState()) {
				submitResponse(SUBMIT_STATUS_ACKNOWLEDGED);
				mListener.onSurveySubmitClicked();
			}
		} else {
			/**
			 * Click on survey option => removal of focus from the question
			 */
			removeFocus();
			onQuestionInteraction();
		}
	}
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		removeFocus();
		onQuestionInteraction();
	}
	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		removeFocus();
		onQuestionInteraction();
	}
	@Override
	public void onNothingSelected(final AdapterView<?> parent) {
		removeFocus();
		onQuestionInteraction();
	}
	public void onProgressChanged() {
		removeFocus();
		onQuestionInteraction();
	}
	/**
	 * Removing focus from question and postponing the interaction handling
	 */
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// Touches on the page postpone the interaction handling even before the UI is added,
		// unlike question interactions.
		removeFocus();
		submitInteractionCallback();
		// Returning false lets the touch reach the scroll view and questions normally.
		return false;
	}
	/**
	 * Scrolls the scroll view to the bottom of the given view
	 */
	public void scrollToView(final View view){
		// Posting defers the scroll until after the pending layout pass, so getBottom() reflects
		// the newly shown question.
		scrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The view's bottom is measured relative to its parent layout, which is the
				// content of the scroll view, so it serves as a scroll offset.
				final int scrollMax = view.getBottom();
				scrollView.smoothScrollTo(0, scrollMax);
			}
		}, 0L);
	}
	/**
	 * Called by value change listener when the rating of a question is changed
	 *
	 * @param rating
	 */
	@Override
	public void setRating(float rating) {
		removeFocus();
		onQuestionInteraction();
	}
	/**
	 * Builds a {@link Bundle} with the survey id, response URI, response id, correlation id and
	 * the response JSON, and queues it for submission if at least one question was answered.
	 * For the acknowledged status the {@link HostApplication} is notified as well.
	 */
	public void submitResponse(String submitStatus) {
		final Bundle response = new Bundle();
		response.putString(RESPONSE_KEY_SURVEY_ID, mSurveyId);
		response.putString(RESPONSE_KEY_RESPONSE_URI, mResponseUri);
		response.putString(RESPONSE_KEY_RESPONSE_ID, mResponseId);
		// An empty correlation id is treated like a missing one.
		final boolean hasCorrelationId = !TextUtils.isEmpty(mCorrelationId);
		if (hasCorrelationId) {
			response.putString(RESPONSE_KEY_CORRELATION_ID, mCorrelationId);
		} else {
			/**
			 * Without a correlation id, the response id is used instead
			 */
			response.putString(RESPONSE_KEY_CORRELATION_ID, mResponseId);
		}
		// The bundle is queued only when generateResponseFromUi() has added the JSON, that is when
		// at least one question was answered.
		if (generateResponseFromUi(response, submitStatus, DeviceInfo.getDeviceId())) {
			log(String.format("Submitting response (responseId: %s, corrId: %s)", mResponseId, mCorrelationId));
			submitResponseToSubmissionQueue(response, hasCorrelationId);
			/**
			 * Notify host application about survey submission (for acknowledged status)
			 */
			if(SUBMIT_STATUS_ACKNOWLEDGED.equals(submitStatus)) {
				// The host is told the correlation id put into the bundle, which is the response
				// id when none was passed.
				notifyHostAppAboutSubmission(response.getString(RESPONSE_KEY_CORRELATION_ID));
			}
		} else {
			log("No response was given to any question => Skipping submission");
		}
	}
	/**
	 * Sets visibility of next / back / submit buttons
	 */
	void updateNavigation() {
		final boolean showBackButton = (mViewPager.getCurrentItem() > 0);

		// The next button is hidden on the last page, where only the submit button is visible;
		// with a single page only submit shows.
		final boolean showNextButton = !(mViewPager.getCurrentItem() >= (mViewPager.getChildCount() - 1));

		mBtnBack.setVisibility(showBackButton ? View.VISIBLE : View.INVISIBLE);
		mBtnNext.setVisibility(showNextButton ? View.VISIBLE : View.INVISIBLE);
		mBtnSubmit.setVisibility(showNextButton ? View.INVISIBLE : View.VISIBLE);
		// Validation runs on each page change so the button state matches the questions of the
		// newly shown page.
		validatePageState();
	}
	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) { }
	/**
	 * No state is saved
	 */
	@SuppressWarnings("unused")
	Parcelable saveState() {
		// Returns null, so the page state is not restored through the adapter.
		return null;
	}
	@SuppressWarnings("unused")
	void restoreState(final Parcelable state, final ClassLoader ldr) {

	}
}
