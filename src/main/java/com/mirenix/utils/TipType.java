/*
 * Each tip's code forms its preferences key through toString, e.g. SCORE gives "TIPSFORACTION-3";
 * changing a code orphans that tip's stored flag.
 */
package com.mirenix.utils;

public enum TipType
{
    START_PRACTICE(1),
    START_SPEAKING(2),
    SCORE(3),
    SWITCH_ROLE(4),
    ADD_LOCAL_COURSE(5),
    WORD_COLOR(6),
    DICT(7);

    private int code;

    TipType(int code)
    {
        this.code = code;
    }

    @Override
    public String toString()
    {
        return "TIPSFORACTION-" + String.valueOf(code);
    }
}
