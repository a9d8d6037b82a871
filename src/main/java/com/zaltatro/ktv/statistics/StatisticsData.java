package com.zaltatro.ktv.statistics;

/**
 * One statistics event: its type, success state (1 or 0) and an optional parameter.
 */
public class StatisticsData {

    public int type;
    public int state;
    public int para;
    public String fs = "";

    public StatisticsData(int type, int state) {
        this.type = type;
        this.state = state;
    }

    public StatisticsData(int type, int state, int para) {
        this(type, state);
        this.para = para;
    }
}
