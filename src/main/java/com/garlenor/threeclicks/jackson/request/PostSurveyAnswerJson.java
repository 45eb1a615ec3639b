/*
 * Binds a JSON object holding a single answer_id key; an absent key leaves it at 0.
 */
package com.garlenor.threeclicks.jackson.request;

public class PostSurveyAnswerJson {
	private long answer_id;
	
	public long getAnswer_id()
	{
		return answer_id;
	}
	
	public void setAnswer_id(long answerId)
	{
		this.answer_id = answerId;
	}
}
