/*
 * Holds one row of ranking data for the scrolling marquee: a user name, a rank and an amount.
 * getName/setName read and write userName, and getAward/setAward read and write amount. The
 * constructor does not set avatar, so it stays null.
 */
package com.caltenia.fun.view.textloopswitch;

public class TextEntity {

    //用户昵称
    public String userName;
    //用户头像
    public String avatar;

    /**
     * 当前第几名
     */
    public int rank;
    /**
     * 当前多少金额
     */
    public double amount;

    public TextEntity(String userName, int rank, double amount) {
        this.userName = userName;
        this.rank = rank;
        this.amount = amount;
    }

    public String getName() {
        return userName;
    }

    public void setName(String name) {
        this.userName = name;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public double getAward() {
        return amount;
    }

    public void setAward(double award) {
        this.amount = award;
    }
}
