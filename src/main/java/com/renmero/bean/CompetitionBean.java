/*
 * Holds a parsed competition-list reply: a status, a message and one Data entry per competition
 * with its id, name, begin text, minute count and remaining time. Every value is read-only apart
 * from remainTime, the only field with a setter.
 */
package com.renmero.bean;

import java.util.List;

/**
 * 竞赛列表
 */
public class CompetitionBean {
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
        private String begin;
        private int minute;
        private long remainTime;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getBegin() {
            return begin;
        }

        public int getMinute() {
            return minute;
        }

        public long getRemainTime() {
            return remainTime;
        }

        /**
         * The only setter in this bean, so callers can rewrite the remaining time after parsing
         * while every other value stays as received.
         */
        public void setRemainTime(long remainTime) {
            this.remainTime = remainTime;
        }
    }
}
