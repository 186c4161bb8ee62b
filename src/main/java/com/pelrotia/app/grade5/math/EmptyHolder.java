/*
 * Declares a package-private class with no members of its own.
 */
package com.pelrotia.app.grade5.math;

class EmptyHolder {}
