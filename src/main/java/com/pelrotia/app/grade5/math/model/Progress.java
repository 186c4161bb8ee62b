/*
 * Mutable record of a named progress entry with level, score and elapsed value. A new object
 * starts at level 1, score 0 and elapsed 0 until the setters run. No bounds are checked, so any
 * int or long is accepted.
 */
package com.pelrotia.app.grade5.math.model;

public class Progress {
    private long id;
    private String name;

    private int level = 1;
    private int score = 0;
    private long elapsed = 0;

    public long getId() {
        return id;
    }

    public void setLevel(int level){
        this.level = level;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    public int getLevel() {
        return this.level;
    }

    public int getScore() {
        return this.score;
    }

    public long getElapsed() {
        return this.elapsed;
    }
}
