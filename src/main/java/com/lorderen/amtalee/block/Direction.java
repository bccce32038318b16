package com.lorderen.amtalee.block;

/**
 * Board directions: RIGHT is +x and UP is +y in board cells.
 */
public enum Direction {
	UP, DOWN, LEFT, RIGHT
}
