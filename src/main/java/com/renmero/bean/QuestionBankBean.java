/*
 * Holds the question bank as two flat lists, courses and questions, with no status or msg field. A
 * question refers to courses only through its int fields course and course2, not through object
 * references, so matching questions to Courses entries is left to callers. Each question carries
 * its own list of options, and each option pairs its text with an int check.
 */
package com.renmero.bean;

import java.util.List;

/**
 * 题库：课程分类与题目
 */
public class QuestionBankBean {
    private List<Courses> courses;
    private List<Questions> questions;

    public List<Courses> getCourses() {
        return courses;
    }

    public List<Questions> getQuestions() {
        return questions;
    }

    public static class Courses {
        private int id;
        private String name;
        /**
         * parent is a plain int, so any tree of courses has to be built by callers.
         */
        private int parent;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getParent() {
            return parent;
        }
    }

    public static class Questions {
        private int id;
        private int type;
        private String question;
        private String note;
        private int course;
        private int course2;
        private List<Options> options;

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getQuestion() {
            return question;
        }

        public String getNote() {
            return note;
        }

        public int getCourse() {
            return course;
        }

        public int getCourse2() {
            return course2;
        }

        public List<Options> getOptions() {
            return options;
        }

        public static class Options {
            private String option;
            /**
             * check is an int, not a boolean, so callers compare its value themselves.
             */
            private int check;

            public String getOption() {
                return option;
            }

            public int getCheck() {
                return check;
            }
        }
    }
}
