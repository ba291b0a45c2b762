/*
 * Each call returns a random int from 1000 to 1000999 inclusive.
 */
package com.minelor.util.random;

import java.util.Random;

public class RandomIdGenerator {

    public static int nextId() {
        return new Random().nextInt(1000000) + 1000;
    }
}
