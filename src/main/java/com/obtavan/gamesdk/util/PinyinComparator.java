package com.obtavan.gamesdk.util;

import com.obtavan.gamesdk.model.ISortModel;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ISortModel> {

    public int compare(ISortModel o1, ISortModel o2) {
        // These checks run before the plain string comparison, so "@" sorts after every other
        // letter and "#" sorts before it. Two equal letters, "#" or "@" too, compare as 0.
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        } else if (o1.getSortLetters().equals("@")
                || o2.getSortLetters().equals("#")) {
            return 1;
        } else if (o1.getSortLetters().equals("#")
                || o2.getSortLetters().equals("@")) {
            return -1;
        } else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }

}
