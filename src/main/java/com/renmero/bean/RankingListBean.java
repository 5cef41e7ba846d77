/*
 * One reply shape serves several kinds of lists: a status, a message, an int score, a list of Data
 * entries and a list of Dir entries. Data carries the fields of every use at once, so a field that
 * is never set stays null, or 0 for the int dir. Dir pairs an int id with a name.
 */
package com.renmero.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜、文章列表、题目id列表共用的返回
 */
public class RankingListBean {
    private int status;
    private String msg;
    /**
     * The top-level score is an int, while each Data entry's score is a String.
     */
    private int score;
    private List<Data> data;
    /**
     * Typed as ArrayList rather than List, unlike data, so callers can use it wherever an
     * ArrayList is required.
     */
    private ArrayList<Dir> dir;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public int getScore() {
        return score;
    }

    public List<Data> getData() {
        return data;
    }

    public ArrayList<Dir> getDir() {
        return dir;
    }

    public static class Data {
        private String id;
        private String name;
        private String text;
        private String cover;
        private int dir;
        private String rank;
        private String level;
        private String score;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getText() {
            return text;
        }

        public String getCover() {
            return cover;
        }

        public int getDir() {
            return dir;
        }

        public String getRank() {
            return rank;
        }

        public String getLevel() {
            return level;
        }

        public String getScore() {
            return score;
        }

        /**
         * Prints every field, so a logged entry shows which ones a reply set and which stayed
         * null.
         */
        @Override
        public String toString() {
            return "Data{id=" + id + ", name=" + name + ", text=" + text + ", cover=" + cover + ", dir=" + dir
                    + ", rank=" + rank + ", level=" + level + ", score=" + score + "}";
        }
    }

    public static class Dir {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
