/*
 * Builds a trivia question from a JSON object, passing each Answers entry through
 * Answer.parseAnswer and skipping nulls; a missing question key or any other failure returns null.
 */
package com.bridania.master.trivia.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Question {
    public long id;
    public List<Answer> answers;
    public String question;
    public boolean isRemoved;
    public long solution;

    public static Question parseQuestion(JSONObject questionObject){
        try{
        Question question = new Question();
            question.id = questionObject.getLong("QuestionId");
            question.question = questionObject.getString("Question");
            question.isRemoved = questionObject.getBoolean("IsRemoved");
            question.answers = new ArrayList<Answer>();
            JSONArray answersArray = questionObject.getJSONArray("Answers");
            for (int i = 0; i < answersArray.length(); i++) {
                Answer answer = Answer.parseAnswer(answersArray.getJSONObject(i));
                if(answer != null){
                    // solution is an index into answers, not an answer id: size is read before
                    // add, so a correct answer kept third gets 2; with several correct answers the
                    // last wins, and with none solution stays 0.
                    if(answer.isCorrectAnswer) question.solution = question.answers.size();
                    question.answers.add(answer);
                }
            }
            return question;
        }catch (Exception e){
            return null;
        }
    }
}
