/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.pelrotia.app.grade5.math.widget;

class EmptyMarker {
}
