/*
 * Mutable public record of player progress; the constructor calls reset, which sets position 0,
 * index -1, state IDLE and updatedAt to now.
 */
package com.mirenix.utils;

/**
 * 播放状态.
 */
public class PlaybackState
{
    public long position;
    public int index;
    public PlayState state;
    public long updatedAt;

    public PlaybackState()
    {
        reset();
    }

    public void reset()
    {
        position = 0;
        index = -1;
        state = PlayState.IDLE;
        updatedAt = System.currentTimeMillis();
    }
}
