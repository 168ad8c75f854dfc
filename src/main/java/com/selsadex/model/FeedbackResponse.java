package com.selsadex.model;

/**
 * The score a user gave to one feedback question (accountLocationFeedbackResponces entry).
 */
public class FeedbackResponse {

	private String questionId;
	private String scoreId;

	public FeedbackResponse(String questionId, String scoreId) {
		this.questionId = questionId;
		this.scoreId = scoreId;
	}

	public String getQuestionId() {
		return questionId;
	}

	public String getScoreId() {
		return scoreId;
	}
}
