/*
 * Holds a parsed reply listing exam levels: a status, a message and, for each level, its id, name,
 * state, question count, needed score, given score and given money. Every value is an int apart
 * from the name and the message. The getters keep the underscored field names and there are no
 * setters.
 */
package com.renmero.bean;

import java.util.List;

/**
 * 通关考试关卡列表
 */
public class ExamLevelBean {
    private int status;
    private String msg;
    private List<Data> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private int id;
        private String name;
        private int state;
        private int question_count;
        private int need_score;
        private int give_score;
        private int give_money;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getState() {
            return state;
        }

        public int getQuestion_count() {
            return question_count;
        }

        public int getNeed_score() {
            return need_score;
        }

        public int getGive_score() {
            return give_score;
        }

        public int getGive_money() {
            return give_money;
        }
    }
}
