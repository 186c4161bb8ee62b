/*
 * Holds a question with a type, level, texts and media references. Text and answer go through
 * StringCrypto.encrypt when set and are decoded on every read. Hint, note, title, image and
 * thumbnail are kept as given. The type can be set from the enum or from its ordinal, and the
 * timestamp accessors are marked deprecated.
 */
package com.pelrotia.app.grade5.math.model;

import com.pelrotia.app.grade5.math.util.security.crypto.StringCrypto;

public class Question {
    private long id;

    private QuestionType type;

    private String text;
    private int level;
    private String answer;
    private String hint;
    private String note;

    private String title;
    private long timestamp;
    private String image;
    private String thumbnail;

    /**
     * setType(int) maps 0 to UNKNOW, 1 to MONOQUESTION and 2 to SEQUENTIAL by declaration order,
     * so reordering the constants changes how integer types are read.
     */
    public enum QuestionType {UNKNOW, MONOQUESTION, SEQUENTIAL}

    public long getId() {
        return this.id;
    }

    public void setType(int type) {
        // Any index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        this.type = QuestionType.values() [type];
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(QuestionType type) {
        this.type = type;
    }

    public void setText(String text) {
        this.text = StringCrypto.encrypt(text);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Deprecated
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAnswer(String answer) {
        this.answer = StringCrypto.encrypt(answer);
    }

    public String getText() {
        return StringCrypto.decrypt(this.text);
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public QuestionType getType() {
        return this.type;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getAnswer() {
        return StringCrypto.decrypt(this.answer);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHint() {
        return this.hint;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getNote() {
        return this.note;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return this.title;
    }

    @Deprecated
    public long getTimestamp() {
        return this.timestamp;
    }

    public String getImage() {
        return this.image;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public boolean hasContent(){
        // True if the decoded answer or the plain hint is non-null; text, title and media are not
        // considered.
        return getAnswer() != null || getHint() != null;
    }

    // Returns the stored (encoded) text as is.
    @Override
    public String toString() {
        return this.text;
    }
}
