package com.pelrotia.app.grade5.math.util.ui;

/**
 * Package-private and empty, with no members.
 */
class UiUtils
{
} // class UiUtils
