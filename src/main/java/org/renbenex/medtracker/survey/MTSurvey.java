/*
 * A survey id shared by its inner question objects. Setting a question's response keeps it on the
 * question and starts an async task that POSTs it to the survey answer URL with the account's
 * request parameters and headers.
 */
package org.renbenex.medtracker.survey;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.http.MTHttpConnection;
import org.renbenex.medtracker.util.MTValues;

/**
 * A server survey, identified by its id.
 */
public class MTSurvey {
	/**
	 * Reached by every MTSurveyQuestion made from this survey with survey.new
	 * MTSurveyQuestion(id).
	 */
	private final String surveyId;

	public MTSurvey(String surveyId) {
		this.surveyId = surveyId;
	}

	/**
	 * One question of the survey. Its response is sent to the server when it is set.
	 */
	public class MTSurveyQuestion {
		private final String questionId;
		private String response;

		public MTSurveyQuestion(String questionId) {
			this.questionId = questionId;
		}

		/**
		 * POST {"survey_id","question_id","response","version"} with the account's parameters.
		 */
		public void setResponse(final String response) {
			this.response = response;
			// Returns at once; the outcome is only logged and nothing is reported back to the
			// caller.
			new MHAsyncTask<Void>() {
				@Override
				public Void doInBackground() {
					try {
						Map<String, String> params = MTAccountManager.getInstance().getRequestParams();
						JSONObject body = new JSONObject();
						body.put("survey_id", surveyId);
						body.put("question_id", questionId);
						// Reads the field when the task runs, not the argument of this call.
						body.put("response", MTSurveyQuestion.this.response);
						body.put("version", MTValues.getSurveySupportedVersion());
						new MTHttpConnection().doRequest(MTC.url.getSurveyAnswerUrl(), "POST", params,
								MTAccountManager.getInstance().getRequestHeaders(), body.toString());
					} catch (MHHapiException e) {
						MTDebug.log("Survey answer not sent: " + e);
					} catch (JSONException e) {
						MTDebug.log("Survey answer not built: " + e);
					}
					return null;
				}
			}.execute();
		}
	}
}
