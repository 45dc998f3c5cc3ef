/*
 * Plain data holder filled through setters. Numeric fields read 0 and title reads null until they
 * are set. difficulty_level and question_count have setters but no getters here, so they cannot be
 * read back through this class.
 */
package com.dalrilio.learning.bean;

/**
 * 关卡地图的一项：页标题，或一个关卡的数据。
 */
public class GameTypeModel {

    /**
     * LevelRcyvAllAdapter shows this value as a page title.
     */
    private String title;
    private int number;
    private int difficulty_level;
    private int cost_score;
    private int gain_score;
    private int gain_experience;
    private int question_count;
    /**
     * Stored as given; nothing here checks the unit or the range.
     */
    private int time_limit;
    private int has_pass_count;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setDifficulty_level(int difficulty_level) {
        this.difficulty_level = difficulty_level;
    }

    public int getCost_score() {
        return cost_score;
    }

    public void setCost_score(int cost_score) {
        this.cost_score = cost_score;
    }

    public int getGain_score() {
        return gain_score;
    }

    public void setGain_score(int gain_score) {
        this.gain_score = gain_score;
    }

    public int getGain_experience() {
        return gain_experience;
    }

    public void setGain_experience(int gain_experience) {
        this.gain_experience = gain_experience;
    }

    public void setQuestion_count(int question_count) {
        this.question_count = question_count;
    }

    public int getTime_limit() {
        return time_limit;
    }

    public void setTime_limit(int time_limit) {
        this.time_limit = time_limit;
    }

    public int getHas_pass_count() {
        return has_pass_count;
    }

    public void setHas_pass_count(int has_pass_count) {
        this.has_pass_count = has_pass_count;
    }
}
