/*
 * Holds one exercise item: its kind, keyboard, timing and texts, plus helpers that read and check
 * its answer. The question, expected value, answer, four options and explanation go through
 * StringCrypto.encrypt when set and StringCrypto.decrypt on every read. Subtitle, placeholder,
 * note, tip and caption are stored as given. The kind and keyboard can be set from enum values or
 * from integer ordinals, and the kind must be set before the is-kind checks, which call equals on
 * it. isAnswerCorrect chooses text matching or locale-aware numeric matching from the keyboard
 * type.
 */
package com.pelrotia.app.grade5.math.model;

import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.security.crypto.StringCrypto;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class Item {
    private long id;
    private ItemKind kind;
    private KeyboardType keyboard;
    private int maxLength;
    private int timeSeconds;
    private int order;

    private int rank;
    private String question;
    private String expected;
    private String placeholder;
    private String answer;
    private String subtitle;
    private String explanation;

    private String option1;
    private String option2;
    private String option3;
    private String option4;

    private long seed;

    private int stepSize;

    private int rows;
    private String tip;
    private String caption;
    private String note;

    /**
     * Order matters: setKind(int) maps 0 to UNKNOWN, 1 to TEXTSELECTION, 2 to TEXTINPUT and 3 to
     * MULTIPLECHOICE, so reordering the constants changes how integer kinds are read.
     */
    public static enum ItemKind{UNKNOWN, TEXTSELECTION, TEXTINPUT, MULTIPLECHOICE}
    /**
     * setKeyboard(int) maps 0, 1 and 2 to these constants in declaration order.
     */
    public static enum KeyboardType{NOKEYBOARD, STANDARDKEYBOARD, NUMERICKEYBOARD}


    public long getId() {
        return this.id;
    }

    public void setKind( int kind){
        // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        this.kind = ItemKind.values() [kind];
    }

    public boolean isMultipleChoice(){
        return getKind().equals(ItemKind.MULTIPLECHOICE);
    }

    public List<String> getOptions(){
        // Options are decoded in order one to four and null ones are dropped, so with option3
        // unset the list holds options 1, 2 and 4 and has size three.
        String[] arr = new String[]{getOption1(), getOption2(), getOption3(), getOption4()};
        List<String> available = new ArrayList<>();
        for (String item: arr){
            if (item != null) available.add(item);
        }

        return available;
    }

    // Answers of multiple choice items are 1-based option numbers.
    public int getAnswerIndex() {
        int index = 0;
        try {
            // For a stored answer "3" the index is 2; a non-numeric answer is logged and the
            // method returns 0, the first position.
            index = Integer.parseInt(getAnswer()) - 1;
        }catch (NumberFormatException ex){
            Logger.logException("","",ex);
        }
        return index;
    }

    public boolean isTextSelection() {
        return getKind().equals(ItemKind.TEXTSELECTION);
    }

    public boolean isTextInput() {
        return getKind().equals(ItemKind.TEXTINPUT);
    }


    public String getAnswerPrefix() {
        String answer = getAnswer();
        // Only text-input items with a non-empty answer get a prefix of at most two characters:
        // "123" gives "12" and "7" gives "7". Every other case gives an empty string.
        return isTextInput() && answer != null && !answer.isEmpty() ?
                answer.substring(0, answer.length() > 1 ? 2 : 1) : "";
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setKeyboard(KeyboardType keyboard) {
        this.keyboard = keyboard;
    }

    public void setKind(ItemKind kind) {
        this.kind = kind;
    }

    public void setQuestion(String question) {
        this.question = StringCrypto.encrypt(question);
    }


    public int getOrder() {
        return order;
    }

    public void setExpected(String expected) {
        this.expected = StringCrypto.encrypt(expected);
    }

    public void setKeyboard(int keyboard) {
        this.keyboard = KeyboardType.values() [keyboard];
    }

    public void setSeed(long seed) {
        this.seed = seed;
    }

    public ItemKind getKind() {
        return kind;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public KeyboardType getKeyboard() {
        return keyboard;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public String getQuestion() {
        return StringCrypto.decrypt(question);
    }

    public void setAnswer(String answer) {
        this.answer = StringCrypto.encrypt(answer);
    }

    public void setTimeSeconds(int time_seconds) {
        this.timeSeconds = time_seconds;
    }

    public String getExpected() {
        return StringCrypto.decrypt(expected);
    }

    public void setOption1(String option1) {
        this.option1 = StringCrypto.encrypt(option1);
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setOption2(String option2) {
        this.option2 = StringCrypto.encrypt(option2);
    }

    public void setStepSize(int stepSize) {
        this.stepSize = stepSize;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setOption3(String option3) {
        this.option3 = StringCrypto.encrypt(option3);
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public String getAnswer() {
        return StringCrypto.decrypt(answer);
    }

    public void setOption4(String option4) {
        this.option4 = StringCrypto.encrypt(option4);
    }

    public String getOption1() {
        return StringCrypto.decrypt(option1);
    }

    public void setExplanation(String explanation) {
        this.explanation = StringCrypto.encrypt(explanation);
    }

    public String getOption2() {
        return StringCrypto.decrypt(option2);
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getOption3() {
        return StringCrypto.decrypt(option3);
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getOption4() {
        return StringCrypto.decrypt(option4);
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getExplanation() {
        return StringCrypto.decrypt(explanation);
    }

    // Numeric answers are compared by value after stripping everything but digits, the minus sign and the decimal separator.
    public boolean isAnswerCorrect(String candidateAnswer) {
        boolean ret = false;
        // candidateAnswer must not be null, because trim is called on it first.
        candidateAnswer = candidateAnswer.trim();
        if (getKeyboard() != KeyboardType.NUMERICKEYBOARD) {
            // Non-numeric keyboards compare the decoded answer with the trimmed candidate as text,
            // ignoring case, so "Paris" matches " paris ".
            ret = getAnswer().equalsIgnoreCase(candidateAnswer.trim());
        } else {
            try {
                DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance(LocaleUtil.getLocale());
                // The character class keeps digits, the minus sign and the decimal separator: a comma
                // for French, a dot otherwise. In French "3,5 cm" becomes "3,5".
                String regexp = LocaleUtil.getLanguage().equals("fr") ? "[^0-9,-]" : "[^0-9\\.-]";
                // In a non-French locale with a dot separator, an answer "3.50 cm" strips to
                // "3.50" and a candidate "3.5" stays "3.5". Both parse to 3.5, so the item counts
                // as answered correctly.
                String expectedDigits = getAnswer().replaceAll(regexp, "");
                // A candidate with no digits left becomes an empty string, which DecimalFormat
                // rejects with a ParseException; the catch logs it and ret stays false.
                Number providedAnswer = format.parse(candidateAnswer.trim().replaceAll(regexp, ""));
                Number expectedAnswer = format.parse(expectedDigits);
                // Values are compared as exact doubles, so "0.5" and "0.500" both match an
                // expected "0.50".
                ret = providedAnswer.doubleValue() == expectedAnswer.doubleValue();
            } catch (ParseException e) {
                Logger.logException(Item.class.getName(), "Error while parsing answer", e);
            }
        }

        return ret;
    }

    public String getNote() {
        return note;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getTimeSeconds() {
        return timeSeconds;
    }

    public int getTimeMillis() {
        // 30 seconds gives 30000. The product uses int arithmetic, so values above 2147483 seconds
        // overflow.
        return getTimeSeconds() * 1000;
    }

    public int getRank() {
        return rank;
    }

    public int getStepSize() {
        return stepSize;
    }

    public int getRows() {
        return rows;
    }

    public long getSeed() {
        return seed;
    }

    public String getTip() {
        return tip;
    }

    public String getCaption() {
        return caption;
    }

    public boolean isSingleStep(){
        // Only a step size of exactly one counts as single-step; zero, the default, does not.
        return getStepSize() == 1;
    }

    public String getSlug(){
        // Removes every '#', turns a dash with whitespace on both sides into "__", then turns each
        // remaining run of two or more whitespace characters into "__"; single spaces stay. For
        // example "# Add  sums - part 2" becomes " Add__sums__part 2".
        return getQuestion().replace("#","").replaceAll("\\s+-\\s+","__").replaceAll("\\s\\s+", "__");
    }

    @Override
    public String toString() {
        // Decodes the stored question directly, giving the same text as getQuestion.
        return StringCrypto.decrypt(question);
    }
}
