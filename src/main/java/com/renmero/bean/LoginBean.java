/*
 * Holds a parsed reply for login, the user's profile and any request that answers with a status
 * alone. Every value except status is a String, including score, level and money, so callers must
 * parse them before doing arithmetic. There are getters only.
 */
package com.renmero.bean;

/**
 * 登录、用户信息及各类只需状态的返回
 */
public class LoginBean {
    private int status;
    private String msg;
    private String uid;
    private String lkey;
    private String store;
    private String name;
    private String realname;
    private String phone;
    private String bank_id;
    private String score;
    private String level;
    private String money;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getUid() {
        return uid;
    }

    public String getLkey() {
        return lkey;
    }

    public String getStore() {
        return store;
    }

    public String getName() {
        return name;
    }

    public String getRealname() {
        return realname;
    }

    public String getPhone() {
        return phone;
    }

    public String getBank_id() {
        return bank_id;
    }

    public String getScore() {
        return score;
    }

    public String getLevel() {
        return level;
    }

    public String getMoney() {
        return money;
    }
}
