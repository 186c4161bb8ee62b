/*
 * Declares a package-private class with no members.
 */
package com.pelrotia.app.grade5.math.util.license;

class EmptyHolder {
}
