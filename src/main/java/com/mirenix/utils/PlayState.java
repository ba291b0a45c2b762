/*
 * Idle, playing and recording; PlaybackState starts at IDLE and reset returns it there.
 */
package com.mirenix.utils;

/**
 * 场景播放状态.
 */
public enum PlayState
{
    IDLE,
    PLAYING,
    RECORDING,
}
