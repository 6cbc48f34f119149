/*
 * Callbacks that SurveyFragment implements and passes as this to SurveyUiHelper and
 * SurveyActionBarHelper.
 */
package com.callator.mobile.sdk.fragments.survey;

import java.util.Map;

public interface SurveyUiListener {

    Map<String, Object> onSupplySurveySubmissionAttributes();

    void onSurveyUserInteraction();

    void onDismissSurvey();

    void onSetSurveyTitle(CharSequence title);

    void onShowPageNavigationBar(boolean visible);

    void onSurveySubmitClicked();

}
