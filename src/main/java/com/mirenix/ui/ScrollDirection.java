/*
 * Enum with three constants, UP, DOWN and NORMAL, for scroll direction.
 */
package com.mirenix.ui;

enum ScrollDirection {
    UP,
    DOWN,
    NORMAL
}
