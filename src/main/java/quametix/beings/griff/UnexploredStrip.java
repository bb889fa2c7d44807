package quametix.beings.griff;

import quametix.bi.Constants;
import quametix.bi.Location;

/**
 * A diagonal line of points two cells apart along +x+y. It shrinks from either end, or splits, as
 * points are explored.
 */
public class UnexploredStrip {
    public boolean explored;

    private Location start, finish;
    private int routeNo;

    public UnexploredStrip(int routeNo)
    {
        explored = false;

        this.routeNo = routeNo;

        // Odd routes run from x=1 to width-1, even routes from x=0 to width-2. For width 100 and
        // route 3: x runs 1..99, start_y=13, and finish_y=(13+98)%height.
        int finish_x = Constants.getWidth()-1-(1-routeNo%2);
        int start_x = routeNo%2;

        int start_y = routeNo*4+routeNo%2;
        int finish_y = (start_y + (finish_x - start_x))%Constants.getHeight();

        start = new Location(start_x, start_y);
        finish = new Location(finish_x, finish_y);
    }


    public UnexploredStrip(int routeNo, Location start, Location finish)
    {
        explored = false;

        this.routeNo = routeNo;

        this.start = start;
        this.finish = finish;
    }

    public Location GetNearestPointOfStrip(Location from)
    {
        int sx = start.getX();
        int sy = start.getY();

        int fx = finish.getX();
        // The finish y is lifted by one map height so the line runs upward from start. The copies
        // below cover wrapping.
        int fy = finish.getY()+Constants.getHeight();

        // check the strip and its copies shifted by the map height
        Location l1 = GetNearestPointOfLineEuclidian(from, sx, sy -Constants.getHeight(), fx, fy - Constants.getHeight());
        Location l2 = GetNearestPointOfLineEuclidian(from, sx, sy, fx, fy);
        Location l3 = GetNearestPointOfLineEuclidian(from, sx, sy +Constants.getHeight(), fx, fy + Constants.getHeight());

        int d1 = Helper.getDistanceInSteps(from, l1);
        int d2 = Helper.getDistanceInSteps(from, l2);
        int d3 = Helper.getDistanceInSteps(from, l3);

        // On ties the lowest copy wins.
        if (d1 <= d2 && d1 <= d3) {
            return l1;
        } else if (d2 <= d1 && d2 <= d3) {
            return l2;
        } else
            return l3;
    }

    private Location GetNearestPointOfLineEuclidian(Location from, int sx, int sy, int fx, int fy)
    {
        int x = from.getX();
        int y = from.getY();

        if (x == sx && y == sy)
            return start;
        else if (x == fx && y == fy)
            return finish;

        // d is the step count along the diagonal, measured from start by x+y. Below 0 is before
        // start; above 2*(fx-sx) is past finish.
        int d = x+y - (sx+sy);

        if (d < 0)
            return start;
        else if (d > (fx-sx) * 2)
            return finish;

        // Strip vertices have x parity equal to routeNo%2. That parity decides which neighbouring
        // vertex is on the strip.
        if (d%2 == 1) //odd
        {
            // two strip vertices are candidates for the closest one
            // and we need to know which one
            if (((sx + (d+1)/2)%2) == routeNo%2)
                return Helper.getReducedLocation(new Location((sx + (d+1)/2)%Constants.getWidth(), (sy + (d+1)/2)%Constants.getHeight()));
            else
                return Helper.getReducedLocation(new Location((sx + (d-1)/2)%Constants.getWidth(), (sy + (d-1)/2)%Constants.getHeight()));
        }
        else            //even
        {
            // the closest vertex of the strip is (rx, ry) or (rx-1, ry-1)
            // and we need to know which one
            if (((sx + d/2)%2) == routeNo%2)
                return Helper.getReducedLocation(new Location((sx + d/2)%Constants.getWidth(), (sy + d/2)%Constants.getHeight()));
            else
                return Helper.getReducedLocation(new Location((sx + d/2 - 1)%Constants.getWidth(), (sy + d/2 - 1)%Constants.getHeight()));
        }
    }


    public synchronized int TurnsToReachFrom(Location point)
    {
            // 0 means the point lies on the strip.
            return Helper.getDistanceInSteps(point, GetNearestPointOfStrip(point));
    }

    /**
     *
     * @param from should be the location of the creature that's on this strip's node location.
     * @return a point that's to be profiled, or null if none found
     */
    public synchronized Location ExploreAt(Location from, int turnToExploreAt)
    {
        // Acts only for a caller already standing on the strip.
        if (TurnsToReachFrom(from) > 0)
        {
            return null;
        }

        if (explored)
            return null;

        // The caller's reservation is released before the next point is reserved.
        Cartographer.ReleaseLocation(from);

        // A single-point strip is finished once it is visited.
        if (start.equals(finish) && from.equals(start))
        {
            explored = true;

            return null;
        }

        Location next;
        if (from.equals(start))
        {
            //we're at the start
            next = Helper.getReducedLocation(new Location(start.getX() + 2, start.getY() + 2));
            // Trims one vertex, (2,2), from the start.
            start = next;

            Cartographer.ReserveLocation(next, turnToExploreAt);
            return next;
        }
        else if (from.equals(finish))
        {
            //we're at the end
            next = Helper.getReducedLocation(new Location(finish.getX() - 2, finish.getY() - 2));
            finish = next;

            Cartographer.ReserveLocation(next, turnToExploreAt);
            return next;
        }
        else
        {
            // split the strip: the part before us becomes a new strip
            UnexploredStrip newStrip = new UnexploredStrip(routeNo, start, Helper.getReducedLocation(new Location(from.getX() - 2, from.getY() - 2)));
            next = Helper.getReducedLocation(new Location(from.getX() + 2, from.getY() + 2));
            start = next;

            Cartographer.ReserveLocation(next, turnToExploreAt);
            Cartographer.RegisterSplitStrip(newStrip);
            return next;
        }
    }
}
