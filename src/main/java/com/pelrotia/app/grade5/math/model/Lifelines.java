/*
 * Tracks lifeline state: a general remaining count with a use counter, plus separate counts for
 * the time, joker and switch power-ups. isAvailable combines remaining and used, with use limited
 * to below ten. hasAny and isAnyEnabled look only at the three per-type counts. The time count
 * starts at PowerUpController.dailyLimit and the remaining count at two, and reset clears only the
 * use counter.
 */
package com.pelrotia.app.grade5.math.model;

import com.pelrotia.app.grade5.math.util.powerups.PowerUpController;
import com.pelrotia.app.grade5.math.util.powerups.PowerUpController.PowerUpType;

public class Lifelines {

    private long id;

    private String label;

    private int used;
    private int switchLeft;
    private int jokerLeft;
    private int remaining = 2;
    private int timeLeft = PowerUpController.dailyLimit;

    public long getId() {
        return id;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isAtMaximum(PowerUpType type) {
        // True only when the type's count equals PowerUpController.maxPerType exactly. Any lower or
        // higher count gives false.
        boolean ret = false;
        // A null type throws NullPointerException from the switch; each case compares one per-type
        // count.
        switch (type) {

            case TIME:
                ret = getTimeLeft() == PowerUpController.maxPerType;
                break;
            case JOKER:
                ret = getJokerLeft() == PowerUpController.maxPerType;
                break;
            case SWITCH:
                ret = getSwitchLeft() == PowerUpController.maxPerType;
                break;
        }
        return ret;
    }

    public String getLabel() {
        return label;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public int getRemaining() {
        return remaining;
    }

    public void setTimeLeft(int timeLeft) {
        this.timeLeft = timeLeft;
    }

    public String getRemainingText() {
        return String.valueOf(getRemaining());
    }

    public void setSwitchLeft( int switchLeft) {
        this.switchLeft = switchLeft;
    }

    public int getUsed() {
        return used;
    }

    public void setJokerLeft(int jokerLeft) {
        this.jokerLeft = jokerLeft;
    }

    public void reset() {
        // Remaining and the three per-type counts are left unchanged.
        used = 0;
    }

    public boolean isAvailable() {
        // Remaining 2 with used 9 is available; used reaching 10, or remaining reaching 0, makes
        // it unavailable.
        return hasRemaining() && isUnderLimit();
    }

    public boolean isUnderLimit() {
        return getUsed() < 10;
    }

    public boolean hasRemaining() {
        return getRemaining() > 0;
    }

    public int getTimeLeft() {
        return this.timeLeft;
    }

    public int getSwitchLeft() {
        return this.switchLeft;
    }

    public int getJokerLeft() {
        return this.jokerLeft;
    }

    public boolean hasAny(){
        // True when at least one per-type count is positive, whatever its relation to the maximum.
        return getTimeLeft() > 0 || getSwitchLeft() > 0 || getJokerLeft() > 0;
    }

    public boolean isAnyEnabled(){
        // Unlike hasAny, a count matters here only when it equals maxPerType exactly, so a count
        // one below the maximum contributes nothing.
        return getTimeLeft() == PowerUpController.maxPerType || getSwitchLeft() == PowerUpController.maxPerType || getJokerLeft() == PowerUpController.maxPerType;
    }
}
