// Stand-in for the MenuDrawer library (net.simonvt.menudrawer): Position, the window edge a drawer opens from.
package net.simonvt.menudrawer;

public enum Position {
    LEFT,
    RIGHT
}
