// Stand-in of the game's type, not the real game: a cell, equal by value.
package quametix.bi;

public record Location(int x, int y)
{
    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }
}
