/*
 * Holds one singer list, a merged singer list, an array of letter strings and a map from letter
 * string to integer, each with a getter and setter and no logic linking them. Nothing here checks
 * that the map's keys match the letters array or that its integers are valid positions in either
 * list; every field stays null until set.
 */
package com.zaltatro.ktv.android.singer.model;

import com.zaltatro.ktv.framework.common.entity.SingerLocal;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 歌手列表索引
 */
public class SingerIndex {

    /**
     * 索引列表
     */
    private HashMap<String, Integer> letterIndexes;
    /**
     * 歌手列表
     */
    private ArrayList<SingerLocal> singers;
    /**
     * 合并歌手列表
     */
    private ArrayList<SingerLocal> mixedSingers;
    /**
     * 索引列表
     */
    private String[] letters;

    public HashMap<String, Integer> getLetterIndexes() {
        return letterIndexes;
    }

    /**
     * Stores the given map itself rather than a copy, so later changes the caller makes to it are
     * visible through getLetterIndexes.
     */
    public void setLetterIndexes(HashMap<String, Integer> letterListIndexes) {
        this.letterIndexes = letterListIndexes;
    }

    public ArrayList<SingerLocal> getSingers() {
        return singers;
    }

    /**
     * Keeps the caller's list reference, so adding to or clearing that list later also changes
     * what getSingers returns.
     */
    public void setSingers(ArrayList<SingerLocal> singerLocals) {
        this.singers = singerLocals;
    }

    public ArrayList<SingerLocal> getMixedSingers() {
        return mixedSingers;
    }

    public void setMixedSingers(ArrayList<SingerLocal> mixedSingerLocals) {
        this.mixedSingers = mixedSingerLocals;
    }

    public String[] getLetters() {
        return letters;
    }

    public void setLetters(String[] letters) {
        this.letters = letters;
    }
}
