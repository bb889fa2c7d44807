/*
 * A caste that walks assigned unexplored strips, marks the cells it has seen in a shared coverage
 * grid and reports cell data to Cartographer each turn. It becomes a Settler when it stands on its
 * strip next to a source of quality above 5, when no strip is left, or, once more than 80% of the
 * map is covered, when explorers outnumber the covered percentage. Every switch decrements
 * explorerCount and at once runs the new caste's turn.
 */
package quametix.beings.griff;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import quametix.bi.BeingInterface;
import quametix.bi.Constants;
import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.Location;
import quametix.bi.PointInfo;

public class Explorer implements Caste 
{
    /**
     * Explorers that turn into settlers only take sources within this many steps.
     */
    static final int MAX_DISTANCE_TO_NEARBY_SOURCE_TO_COLONIZE = 20;
    /**
     * Explorer count shared by all explorers and decremented on each switch to Settler.
     */
    public static AtomicInteger explorerCount = new AtomicInteger(0);
    
    /**
     * The strip being walked; null until one is assigned and again when GetNearestStrip finds
     * none.
     */
    UnexploredStrip strip = null;
    
    synchronized public Event makeTurn(BeingA a, BeingInterface bi) 
    {
        Cartographer.GatherIntelligence(a, bi);
        
        PointInfo p = bi.getPointInfo(a);
        Location location = p.getLocation();
        
        if (strip == null)
        {
            // Above 80% coverage no new strip is handed out, so a being without one becomes a
            // Settler either here or further down.
            if (coveredCount.get() > Constants.getWidth() * Constants.getHeight() * 0.8f)
            {
                synchronized (Explorer.class)
                {
                    //keep no more explorers than the explored percentage of the planet
                    float explored = (float)coveredCount.get() / (Constants.getWidth() * Constants.getHeight());
                    // At 90% coverage up to 90 explorers are kept, and an explorer that finds the
                    // count above 90 switches.
                    if (explorerCount.get() > 100f * explored)
                    {
                        explorerCount.decrementAndGet();
                        
                        a.caste = new Settler(
                                    Cartographer.getTargetForSettler(a, bi, MAX_DISTANCE_TO_NEARBY_SOURCE_TO_COLONIZE, Integer.MAX_VALUE));
                        
                        return a.caste.makeTurn(a, bi);
                    }
                }
            }
            else
            {
                // Cartographer may return null here when no strip is free.
                strip = Cartographer.GetNearestStrip(location, bi.getTurnsCount());
            }
        }
        
        if (strip != null)
        {
            return exploreAndGetNextAction(a, bi);
        }
        else
        {
            explorerCount.decrementAndGet();
            a.caste = new Settler(Cartographer.getTargetForSettler(a, bi, MAX_DISTANCE_TO_NEARBY_SOURCE_TO_COLONIZE, Integer.MAX_VALUE));
            return a.caste.makeTurn(a, bi);
        }
    }
    
    /**
     * Coverage flags indexed [x][y] and sized for a 140 x 120 map; BeingA.reinit resets them.
     */
    public static boolean [][] covered;
    static
    {
        covered = new boolean[140][120];
    }
    /**
     * Number of true cells in covered, updated together with the grid under the Explorer class
     * lock.
     */
    static AtomicInteger coveredCount = new AtomicInteger(0);
    
    private Event exploreAndGetNextAction(BeingA a, BeingInterface bi)
    {
        PointInfo p = bi.getPointInfo(a);
        Location location = p.getLocation();
        
        List<PointInfo> allAroundCells = bi.getNeighbourInfo(a);
        ArrayList<PointInfo> allCellsList = new ArrayList<PointInfo>();
        allCellsList.addAll(allAroundCells);
        allCellsList.add(bi.getPointInfo(a));
        for (PointInfo pi : allCellsList)
        {
            Location nearby = pi.getLocation();
        
            synchronized (Explorer.class)
            {
                if (!covered[nearby.getX()][nearby.getY()])
                {
                    int count = coveredCount.incrementAndGet();
                    // 1680 is 10% of 140 * 120 = 16800 cells, so a progress line is logged at
                    // every 10%; a count of 3360 logs 20%.
                    if (count % 1680 == 0)
                        bi.log(a, "Coverage: " + count * 100 / 120
                                / 140 + "% at turn " + bi.getTurnsCount());
                    covered[nearby.getX()][nearby.getY()] = true;
                    // 16800 = 140 * 120, so every cell is covered.
                    if (count == 16800)
                    {
                        bi.log(a, "Full coverage at turn " + bi.getTurnsCount());
                    }
                }
            }
        }
        
        // Explores only when the strip reports zero turns to reach it; otherwise it moves toward
        // the nearest strip below.
        if (strip.TurnsToReachFrom(location) == 0)
        {
            Location nextPointInStrip = strip.ExploreAt(location, bi.getTurnsCount());
            
            // A neighbouring cell with quality above 5 ends exploring for this being.
            Location bestNearbySource = Cartographer.getBestNearbySource(location, 5.0f);
            if (bestNearbySource != null)
            {
                explorerCount.decrementAndGet();
                a.caste = new Settler(bestNearbySource); 
                return a.caste.makeTurn(a, bi);
            }
            
            if (nextPointInStrip != null)
            {
                return new Event(EventKind.ACTION_MOVE_TO, nextPointInStrip);
            }
        }
        
        //oops, couldn't decide what to do on this turn, let's choose nearest strip then
        strip = Cartographer.GetNearestStrip(location, bi.getTurnsCount());
        // Cartographer is asked again on each such turn, so the strip can change. The move is one
        // Helper step of up to 2 cells per axis toward the strip's nearest point, and the event is
        // null when no strip is available.
        if (strip != null)
        {
            Location nearestPointInStrip = strip.GetNearestPointOfStrip(location);
            Step  nextStep = Helper.getNextStep(location, nearestPointInStrip);
            Location nextPoint = Helper.getNewLocation(location, nextStep);
            return new Event(EventKind.ACTION_MOVE_TO, nextPoint);
        }
        else
        {
            return null;
        }
    }
    
    @Override
    public void funeral(BeingA a, BeingInterface bi) {
    }
}
