/*
 * Tracks the current question, which is either a single item or an item in a list walked by index.
 * setQuestions resets the index and turns list mode on, and setQuestion never turns it off.
 * getQuestion does no bounds check, so callers should test hasNext before calling next.
 */
package com.pelrotia.app.grade5.math.util.quiz;

import com.pelrotia.app.grade5.math.model.Item;
import com.pelrotia.app.grade5.math.model.Question;

import java.util.List;

public class QuestionNavigator {
    private Item singleQuestion;
    private List<Item> questions;
    private Question category;
    private int index = 0;
    private boolean listMode;

    public QuestionNavigator() {}

    public void next() {
        ++index;
    }

    public void setCategory(Question category) {
        this.category = category;
    }

    public void setQuestion(Item question) {
        singleQuestion = question;
    }

    public void setQuestions(List<Item> questions) {
        index = 0;
        listMode = true;
        this.questions = questions;
    }

    public Item getQuestion() {
        return listMode ? questions.get(index) : singleQuestion;
    }

    public boolean hasNext() {
        return listMode && questions != null && (index + 1) < questions.size();
    }

    public Question getCategory() {
        return category;
    }
}
