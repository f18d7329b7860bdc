package me.jessyan.autosize.unit;

/** Stand-in for AndroidAutoSize's Subunits: the extra unit scaled to the design (pt, or none). */
public enum Subunits {
    NONE, PT
}
