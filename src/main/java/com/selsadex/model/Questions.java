/*
 * Models one question row for the XtrSQLWrapper base: questions_id is the key, getPojoFields names
 * the mapped fields, and getQuestionsListForQuery runs a query and returns typed Questions. Most
 * accessors use the underscored field names as they stand.
 */
package com.selsadex.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Questions extends XtrSQLWrapper {

    private String questions_id;
    private String last_timestamp;

    private String question;
    private String isDeleted;
    private int answer_mode_id;
    private String mlov_code;


    public String getQuestions_id() {
        return questions_id;
    }

    public void setQuestions_id(String questions_id) {
        this.questions_id = questions_id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getLast_timestamp() {
        return last_timestamp;
    }

    public void setLast_timestamp(String last_timestamp) {
        this.last_timestamp = last_timestamp;
    }

    public int getAnswer_mode_id() {
        return answer_mode_id;
    }

    public void setAnswer_mode_id(int answer_mode_id) {
        this.answer_mode_id = answer_mode_id;
    }

    public int getAnswer_from_id() {
        return answer_from_id;
    }

    public void setAnswer_from_id(int answer_from_id) {
        this.answer_from_id = answer_from_id;
    }

    /**
     * The accessor is spelled hasExplanation while the field is hasExplaination; getPojoFields
     * uses the field's spelling.
     */
    public String getHasExplanation() {
        return hasExplaination;
    }

    public void setHasExplanation(String hasExplanation) {
        this.hasExplaination = hasExplanation;
    }

    private int answer_from_id;
    private String hasExplaination;



    public String getMlov_code() {
        return mlov_code;
    }

    public void setMlov_code(String mlov_code) {
        this.mlov_code = mlov_code;
    }

    @Override
    public String getPrimaryKey() {
        return "questions_id";
    }

    @Override
    public String[] getPojoFields() {
        // Seven names are listed, each spelled as its field; mlov_code has accessors but is not
        // among them.
        String pojoProperties[] = {
                "questions_id",
                "question",
                "isDeleted",
                "last_timestamp",
                "answer_mode_id",
                "answer_from_id",
                "hasExplaination"
        };
        return pojoProperties;
    }

    /**
     * Runs on a new Questions instance, so the query does not depend on this object's fields. The
     * true flag is passed to getAll unchanged, and each returned row is cast to Questions, which
     * throws if another type comes back.
     */
    public ArrayList<Questions> getQuestionsListForQuery(String queryForQuestionsList) {
        List<Object> objList = new Questions().getAll(queryForQuestionsList, true);
        ArrayList<Questions> questionsList = new ArrayList<Questions>();
        Iterator<Object> iterator = objList.iterator();
        while (iterator.hasNext()) {
            Questions questions = Questions.class.cast(iterator.next());
            questionsList.add(questions);
        }
        return questionsList;
    }

    }
