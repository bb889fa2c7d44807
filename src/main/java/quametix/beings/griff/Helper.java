/*
 * Geometry on a map that wraps at both edges: a step toward a target, applying a step, distance in
 * steps, and bringing coordinates back into range. Moves are capped at 2 cells per axis, and
 * getDistanceInSteps counts turns under that cap, taking the shorter way around each axis.
 */
package quametix.beings.griff;

import quametix.bi.Constants;
import quametix.bi.Location;

public class Helper 
{
    /**
     * Step of at most 2 cells per axis toward p2, the shorter way round the map. A zero difference
     * gives a zero step on that axis.
     */
    public static Step getNextStep(Location p1, Location p2)
    {
        int xDiff = (p2.getX() - p1.getX());
        // The same offset measured the other way around the map; with width 140, an xDiff of 130
        // gives -10, which is shorter and is chosen.
        int xDiffWrapAround = (xDiff > 0 ? xDiff - Constants.getWidth() : xDiff + Constants.getWidth());
        int xDiffMin = (Math.abs(xDiff) > Math.abs(xDiffWrapAround)) ? xDiffWrapAround : xDiff;
        int yDiff = (p2.getY() - p1.getY());
        int yDiffWrapAround = (yDiff > 0 ? yDiff - Constants.getHeight() : yDiff + Constants.getHeight());
        int yDiffMin = (Math.abs(yDiff) > Math.abs(yDiffWrapAround)) ? yDiffWrapAround : yDiff;
        
        return new Step(Math.min(Math.abs(xDiffMin), 2) * (xDiffMin > 0 ? 1 : -1)
                , Math.min(Math.abs(yDiffMin), 2) * (yDiffMin > 0 ? 1 : -1));
    }
    
    public static Location getNewLocation(Location old, Step step)
    {
        return getReducedLocation(new Location(
                old.getX() + step.Dx
                , old.getY() + step.Dy));
    }
    
    public static int getDistanceInSteps(Location p1, Location p2)
    {
        // With width 140 and height 120, going from (0,0) to (135,5) gives xDiff 135, reduced
        // below to 5, and yDiff 5.
        int xDiff = Math.abs(p2.getX() - p1.getX()) % Constants.getWidth();
        int yDiff = Math.abs(p2.getY() - p1.getY()) % Constants.getHeight();
        xDiff = Math.min(xDiff, Constants.getWidth() - xDiff);
        yDiff = Math.min(yDiff, Constants.getHeight() - yDiff);
        if (xDiff == 0 && yDiff == 0)
            return 0;
        // Diagonal steps cover 2 on both axes, and the leftover on the longer axis takes leftover
        // / 2 rounded up; for xDiff 5 and yDiff 5 that is 2 diagonal steps plus 1, so 3.
        int distanceInDiagonalSteps = Math.min(xDiff, yDiff) / 2;
        int xDiffDeficit = xDiff - distanceInDiagonalSteps * 2;
        int yDiffDeficit = yDiff - distanceInDiagonalSteps * 2;
        return distanceInDiagonalSteps 
                + (Math.max(xDiffDeficit, yDiffDeficit) / 2 + Math.max(xDiffDeficit, yDiffDeficit) % 2);
    }
    
    /**
     * Java's % keeps the sign of the dividend, so negative results are shifted up; x = -1 with
     * width 140 becomes 139.
     */
    public static Location getReducedLocation(Location location)
    {
            int x = location.getX() % Constants.getWidth();
            int y = location.getY() % Constants.getHeight();
            if (x < 0)
                x += Constants.getWidth();
            if (y < 0)
                y += Constants.getHeight();
            return new Location(x, y);
    }
}
