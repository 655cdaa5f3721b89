/*
 * Passed to the read area's scroll calls to choose between horizontal and vertical page turns.
 */
package com.misaza.reader.service.text.paint;

/**
 * Direction in which a page turn moves the page: rightToLeft for horizontal turns, up for
 * vertical ones.
 */
public enum Direction {
	rightToLeft, up
}
