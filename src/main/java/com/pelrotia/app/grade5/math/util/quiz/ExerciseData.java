/*
 * Turns one Question and one of its Items into the flat, HTML-ready object that the exercise page
 * receives as JSON. The constructor fills the shared fields in a fixed order. Common labels and
 * media paths come first, then at most one type-specific step (multiple choice, text input or text
 * selection), then the sequential rules. Those rules must run last because they prefix whatever
 * questionLabel the earlier steps left. The getters only read the fields, and toJson serializes
 * them with Gson, which omits fields left null.
 */
package com.pelrotia.app.grade5.math.util.quiz;

import android.text.TextUtils;

import com.pelrotia.app.grade5.math.model.Item;
import com.pelrotia.app.grade5.math.model.Question;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ExerciseData {

    private static final String TAG = ExerciseData.class.getName();

    /**
     * Values for input, telling the page which kind of answer field to build.
     */
    public static String NUMBER = "number";
    public static String TEXT = "text";

    private String exerciceLabel = null;
    private String questionLabel = null;
    /**
     * Filled only for multiple-choice items, where rightChoice indexes into it. For other types
     * rightChoice keeps 0.
     */
    private Object[] choices = null;
    private int rightChoice = 0;
    private String exerciceImage = null;
    private String exerciceMedia = null;
    private String questionImage = null;
    private String questionMedia = null;
    private String input = null;
    /**
     * HTML of selectable spans, built only for text-selection items and null for the other types.
     */
    private String selections = null;
    private boolean clearContext = true;
    private boolean hasHint = false;
    private String language = null;

    public ExerciseData(Question exerciseBook, Item exerciseSerie, String lang) {
        initCommon(exerciseBook, exerciseSerie, lang);
        if (exerciseSerie.isMultipleChoice()) {
            initMultipleChoice(exerciseSerie);
        } else if (exerciseSerie.isTextInput()) {
            initTextInput(exerciseSerie);
        } else if (exerciseSerie.isTextSelection()) {
            initTextSelection(exerciseSerie);
        }
        initSequentialSpecialRules(exerciseBook, exerciseSerie);
    }

    /**
     * Encoding happens before <br> is inserted, so the tags stay unescaped. Example: "a<b\nc"
     * gives "a&lt;b<br>c".
     */
    private String htmlString(String src) {
        String escaped = TextUtils.htmlEncode(src);
        // "\r\n" is tried first in the alternation, so a Windows line ending becomes one <br>
        // rather than leaving a stray "\r".
        escaped = escaped.replaceAll("(\r\n|\n)", "<br>");
        return escaped;
    }

    private void initCommon(Question exerciseBook, Item exerciseSerie, String lang) {
        exerciceLabel = htmlString(exerciseBook.getText());
        questionLabel = htmlString(exerciseSerie.getQuestion());
        // Comes from the device locale, not from lang, which serves only as the path prefix below.
        language = LocaleUtil.getLanguage();
        // Has no getter, so it reaches the page only through the JSON.
        this.hasHint = exerciseBook.hasContent();
        // No separator is added, so lang must end with one. For example, lang "fr/" and note
        // "n.png" give "fr/images/n.png".
        String rawImgs = lang + "images/";
        String rawMedias = lang + "media/";
        //we check if there is an image or not
        if (exerciseBook.getNote() != null) {
            exerciceImage = rawImgs + exerciseBook.getNote();
        }
        if (exerciseBook.getTitle() != null) {
            exerciceMedia = rawMedias + exerciseBook.getTitle();
        }
        if (exerciseSerie.getSubtitle() != null) {
            questionImage = rawImgs + exerciseSerie.getSubtitle();
        }
        if (exerciseSerie.getPlaceholder() != null) {
            questionMedia = rawMedias + exerciseSerie.getPlaceholder();
        }
    }

    private void initMultipleChoice(Item exerciseSerie) {
        choices = exerciseSerie.getOptions().toArray();
        rightChoice = exerciseSerie.getAnswerIndex();
    }

    private void initSequentialSpecialRules(Question exerciseBook, Item exerciseSerie) {
        boolean isSequential = exerciseBook.getType() == Question.QuestionType.SEQUENTIAL;
        if (isSequential) {
            // For item order 2, clearContext becomes false and the label becomes "2) " followed by
            // the label, including the expected text that text-selection items put there.
            clearContext = exerciseSerie.getOrder() == 1;
            questionLabel = exerciseSerie.getOrder() + ") " + questionLabel;
        } else {
            clearContext = true;
        }
    }

    private void initTextInput(Item exerciseSerie) {
        if (exerciseSerie.getKeyboard().equals(Item.KeyboardType.NUMERICKEYBOARD)) {
            input = NUMBER;
        } else {
            input = TEXT;
        }
    }

    private void initTextSelection(Item exerciseSerie) {
        int index = 0;
        String quest = exerciseSerie.getQuestion();
        String rawIndexes = exerciseSerie.getAnswer();
        List<Integer> numerotation = new ArrayList<>();
        try {
            // The answer holds proposition numbers, separated by ';' when there are several, for
            // example "0;4".
            if (rawIndexes.indexOf(";") != -1) {
                StringTokenizer st = new StringTokenizer(rawIndexes, ";");
                while (st.hasMoreTokens()) {
                    int num = Integer.parseInt(st.nextToken());
                    numerotation.add(num);
                }
            } else {
                numerotation.add(Integer.parseInt(rawIndexes));
            }
        } catch (NumberFormatException ex) {
            Logger.logException(TAG, "initTextSelection with question " + exerciseSerie.getTip(), ex);
        }
        List<String> proposition = new ArrayList<>();
        // The text before each "# #" marker becomes one proposition with its '#' characters
        // removed, and the text after the last marker is added as it stands.
        while (quest.indexOf("# #") != -1) {
            proposition.add(quest.substring(0, quest.indexOf("# #")).replace("#", ""));
            quest = quest.substring(quest.indexOf("# #") + "# #".length());
        }
        proposition.add(quest);
        selections = "";
        String currentProp;
        while (index < proposition.size()) {
            currentProp = proposition.get(index);
            // A blank proposition gets no span, but index still advances, so later propositions
            // keep their positions for the answer match.
            if (currentProp.trim().length() < 1) {
                //empty proposition
                index++;
                continue;
            }
            // Proposition i matches answer number 2*i. With "0;4", propositions 0 and 2 are marked
            // right, while proposition 1 (number 2) is not.
            if (numerotation.contains(index * 2)) {
                currentProp = "<span class=\"selectable right\">" + currentProp + "</span>";
            } else {
                currentProp = "<span class=\"selectable\">" + currentProp + "</span>";
            }
            // Each span is followed by a non-breaking space so the words stay apart in the page.
            selections += currentProp + "&nbsp;";
            index++;
        }
        // For this type the label shown is the expected text, the same text speakSection reads for
        // the "question" section.
        questionLabel = htmlString(exerciseSerie.getExpected());
    }

    public Object[] getChoices() {
        return choices;
    }

    public String getExerciceImage() {
        return exerciceImage;
    }

    public String getExerciceLabel() {
        return exerciceLabel;
    }

    public String getExerciceMedia() {
        return exerciceMedia;
    }

    public String getInput() {
        return input;
    }

    public String getLanguage() {
        return language;
    }

    public String getQuestionImage() {
        return questionImage;
    }

    public String getQuestionLabel() {
        return questionLabel;
    }

    public String getQuestionMedia() {
        return questionMedia;
    }

    public int getRightChoice() {
        return rightChoice;
    }

    public String getSelections() {
        return selections;
    }

    public boolean isClearContext() {
        return clearContext;
    }

    /**
     * Gson skips the static TAG, NUMBER and TEXT, leaves out null fields and uses the field names
     * as keys (exerciceLabel, hasHint and so on). Renaming a field therefore changes what the page
     * receives. The full JSON is logged at verbose level.
     */
    public String toJson() {
        Gson gson = new Gson();
        String result = gson.toJson(this);
        Logger.logVerbose(TAG, "Sending JSON to HTML5: " + result);
        return result;
    }

}
