/*
 * Supplies fixed lookup data held in static fields: a list of bank names, a list of the two card
 * types, and a map from certificate type code to a drawable resource id, all filled once when the
 * class loads.
 */
package com.mimefen.yumibangbang.bean;

import com.mimefen.yumibangbang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Card {

    /**
     * The getters below hand out these same objects, so a change made by any caller is seen by
     * every other caller.
     */
    private static List<String> cards = new ArrayList<String>();
    private static List<String> types = new ArrayList<String>();
    private static Map<Integer, Integer> map = new HashMap<>();

    static {
        cards.add("中国银行");
        cards.add("中国工商银行");
        cards.add("中国农业银行");
        cards.add("中国建设银行");
        cards.add("交通银行");
        cards.add("招商银行");
        cards.add("中国民生银行");
        cards.add("中国邮政储蓄银行 ");
        cards.add("中信银行");
        cards.add("华夏银行");
        cards.add("兴业银行");
        cards.add("光大银行");
        cards.add("浦发银行");

        types.add("储蓄卡");
        types.add("信用卡");

        // The keys are the certificate types 1 to 7; a lookup for any other code returns null
        // from the HashMap.
        map.put(1, R.drawable.id_card);
        map.put(2, R.drawable.id_card);
        map.put(3, R.drawable.drivers_card);
        map.put(4, R.drawable.drivers_card);
        map.put(5, R.drawable.qualification_card);
        map.put(6, R.drawable.passport_card);
        map.put(7, R.drawable.other_card);
    }

    public static List<String> getcards() {
        return cards;
    }

    public static List<String> getTypes() {
        return types;
    }

    public static Map<Integer, Integer> getIdeTypes() {
        return map;
    }

}
