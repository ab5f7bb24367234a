/*
 * Plain holder for the score and five counters of one statistics reply; values stay 0 until set.
 * They are set field by field in ActivityStatistics's HTTP callback and read when that page
 * redraws.
 */
package com.evvinex.youyouwork.activity.statistics_activity;

public class StruStatisticsInfo {
    /**
     * Set to 100 by the caller when the reply omits it, and shown on the dashboard as a float.
     */
    private int score;
    private int ready_count;
    private int doing_count;
    private int finish_count;
    private int cancel_count;
    private int evaluate_count;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getReady_count() {
        return ready_count;
    }

    public void setReady_count(int ready_count) {
        this.ready_count = ready_count;
    }

    public int getDoing_count() {
        return doing_count;
    }

    public void setDoing_count(int doing_count) {
        this.doing_count = doing_count;
    }

    public int getFinish_count() {
        return finish_count;
    }

    public void setFinish_count(int finish_count) {
        this.finish_count = finish_count;
    }

    public int getCancel_count() {
        return cancel_count;
    }

    public void setCancel_count(int cancel_count) {
        this.cancel_count = cancel_count;
    }

    public int getEvaluate_count() {
        return evaluate_count;
    }

    public void setEvaluate_count(int evaluate_count) {
        this.evaluate_count = evaluate_count;
    }
}
