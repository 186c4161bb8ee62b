/*
 * Mutable holder for a badge's id, name and rank, with plain setters and getters and no checks, so
 * id and rank stay zero until set.
 */
package com.pelrotia.app.grade5.math.model;

public class Badge {
    private long id;
    private String name;
    private int rank;

    public long getId() {
        return id;
    }

    public void setRank(int rank){
        this.rank = rank;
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

    public int getRank() {
        return rank;
    }
}
