/*
 * Holds the x and y offsets of a single move.
 */
package quametix.beings.griff;

public class Step {

    public int Dx, Dy;

    public Step (int Dx, int Dy) {
        this.Dx = Dx;
        this.Dy = Dy;
    }
}
