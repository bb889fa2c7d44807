// Stand-in of the game's type, not the real game: the size of the map being played.
package quametix.bi;

public class Constants
{
    private static int width, height;

    static void setSize(int width, int height)
    {
        Constants.width = width;
        Constants.height = height;
    }

    public static int getWidth()
    {
        return width;
    }

    public static int getHeight()
    {
        return height;
    }
}
