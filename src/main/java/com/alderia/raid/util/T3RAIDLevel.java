package com.alderia.raid.util;

/**
 * T3 controllers; grouped with the soft RAID parts, whose migration rules they follow.
 */
public class T3RAIDLevel extends SoftRAIDLevel {
}
