package com.alderia.raid.util;

/**
 * The T3 part with two external eSATA ports (disks 2 and 3); its rules are those of T3.
 */
public class T3AcerRAIDLevel extends T3RAIDLevel {
}
