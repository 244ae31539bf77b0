/*
 * Six ordered constants, MINUS_THREE through TWO.
 */
package state;

public enum ReadyState {
    MINUS_THREE, MINUS_TWO, MINUS_ONE, ZERO, ONE, TWO
}
