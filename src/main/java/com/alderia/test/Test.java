/*
 * Prints Integer.MAX_VALUE in decimal and hex, and a negative constant with a check that it equals
 * the same literal.
 */
package com.alderia.test;

public class Test {
    public Test() {
    }

    public static void main (String[] args) {
    	int aa = Integer.MAX_VALUE;
    	System.out.println("aa:" + aa);
    	aa = 0-268435456;
    	System.out.println("aa:" + aa);
    	System.out.println("aa:" + (aa == -268435456));
    	aa = Integer.MAX_VALUE;
    	System.out.println("aa:" + Integer.toHexString(aa));
    }
}
