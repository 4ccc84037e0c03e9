/*
 * Builds one trivia answer from a JSON object with AnswerId, Answer, IsRemoved and IsCorrectAnswer
 * keys; a missing or mistyped key makes parseAnswer return null instead of throwing, and
 * Question.parseQuestion then skips that answer.
 */
package com.bridania.master.trivia.model;

import org.json.JSONObject;

public class Answer {
    public long id;
    public String answer;
    public boolean isRemoved;
    public boolean isCorrectAnswer;

    public static Answer parseAnswer(JSONObject answerObject){
        try{
        Answer answer = new Answer();
            answer.id = answerObject.getLong("AnswerId");
            answer.answer = answerObject.getString("Answer");
            answer.isRemoved = answerObject.getBoolean("IsRemoved");
            answer.isCorrectAnswer = answerObject.getBoolean("IsCorrectAnswer");
            return answer;
        }catch(Exception e){
            return null;
        }
    }
}
