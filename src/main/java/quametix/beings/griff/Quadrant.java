package quametix.beings.griff;

/**
 * One cell of the map's quadrant grid, by column and row. Two quadrants are equal when both match.
 */
public class Quadrant {

    public int column, row;

    public Quadrant (int column, int row) {
        this.column = column;
        this.row = row;
    }

    @Override
    public boolean equals (Object other) {
        return other instanceof Quadrant
                && ((Quadrant)other).column == column
                && ((Quadrant)other).row == row;
    }
}
