/*
 * Shared, static map knowledge for all castes: a queue of unexplored strips given out to
 * explorers, per-cell energy observations, and a short list of the highest-growth sources.
 * Explorers feed observations through GatherIntelligence and ask GetNearestStrip for work.
 * Settlers get targets from getTargetForSettler, which counts how many settlers were sent to each
 * source. init must run before any other static call, because the collections start out null, and
 * BeingA.reinit calls it for each new game.
 */
package quametix.beings.griff;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import quametix.bi.BeingInterface;
import quametix.bi.Constants;
import quametix.bi.Location;
import quametix.bi.PointInfo;

public class Cartographer 
{
    /**
     * Strips still to explore; explored ones are dropped while GetNearestStrip walks the queue.
     */
    private static ConcurrentLinkedQueue<UnexploredStrip> strips;
    /**
     * Maps a strip point to the turn it was reserved for; an older reservation no longer blocks
     * the point.
     */
    private static ConcurrentHashMap<Location, Integer> reservedLocations;
    
    /**
     * For each strip, the smallest distance of any explorer that picked it this turn; a later
     * explorer only takes that strip if it is strictly closer.
     */
    private static ConcurrentHashMap<UnexploredStrip, Integer> minimalDistancesToStrips;
    /**
     * The turn for which minimalDistancesToStrips holds; -1 forces a reset on first use.
     */
    private static int minimalDistancesActualForTurn = -1;
    
    /**
     * Latest observation of each cell seen with positive growth or a positive energy level.
     */
    private static ConcurrentHashMap<Location, EnergySourceData> energySources;
    
    public static final int MAX_BEST_SOURCES = 4;
    /**
     * At most MAX_BEST_SOURCES locations mapped to their growth rates.
     */
    private static ConcurrentHashMap<Location, Float> bestEnergySources;
    /**
     * Lowest growth in bestEnergySources once it is full, else 0; gatherEnergySourceData uses it
     * as the bar a new cell must beat.
     */
    private static float worstBestSourceEnergyGrowth;
    
    /**
     * Number of settlers sent to each source by getTargetForSettler.
     */
    private static ConcurrentHashMap<Location, Integer> settlersPerEnergySource;
    
    /**
     * The map is split into 4 x 3 quadrants for getBestSourceInQuadrant.
     */
    private static final int HORIZONTAL_QUADRANTS = 4;
    private static final int VERTICAL_QUADRANTS = 3;
    private static final int TOTAL_QUADRANTS = HORIZONTAL_QUADRANTS * VERTICAL_QUADRANTS;
    
    public static Location startingPoint;
    
    public Cartographer()
    {
        init();
    }
    
    public static void init()
    {
        strips = new ConcurrentLinkedQueue<UnexploredStrip>();
        
        // One numbered strip per four rows of map height, for example 30 strips for a height of
        // 120.
        for (int i = 0; i < Constants.getHeight() / 4; i++)
        {
            strips.add(new UnexploredStrip(i));
        }
        
        // Adds two one-point strips per eight rows, one at the left edge on row 8i + 3 and one at
        // the right edge on row 8i + 4.
        for (int i = 0; i < Constants.getHeight() / 8; i++)
        {
            strips.add(new UnexploredStrip(-1, new Location(0, i * 8 + 3), new Location(0, i * 8 + 3)));
            strips.add(new UnexploredStrip(-1, new Location(Constants.getWidth() - 1, i * 8 + 4), new Location(Constants.getWidth() - 1, i * 8 + 4)));
        }
        
        reservedLocations = new ConcurrentHashMap<Location, Integer>();
        
        minimalDistancesToStrips = new ConcurrentHashMap<UnexploredStrip, Integer>();
        minimalDistancesActualForTurn = -1;
        
        settlersPerEnergySource = new ConcurrentHashMap<Location, Integer>();
        energySources = new ConcurrentHashMap<Location, EnergySourceData>();
        
        bestEnergySources = new ConcurrentHashMap<Location, Float>();
        worstBestSourceEnergyGrowth = 0f;
    }
    
    public static UnexploredStrip GetNearestStrip(Location position, int actualForTurn)
    {
        synchronized (Cartographer.class)
        {
            // The first call in a new turn clears the previous turn's per-strip distances.
            if (minimalDistancesActualForTurn < actualForTurn)
            {
                minimalDistancesToStrips.clear();
                minimalDistancesActualForTurn = actualForTurn;
            }
        }
        
        UnexploredStrip candidate = null;
        // Width plus height exceeds any distance getDistanceInSteps can return, so any reachable
        // strip beats it.
        int candidateToStripDistance = Constants.getWidth() + Constants.getHeight();
        Location point;
        
        for (UnexploredStrip strip : strips)
        {
            if (!strip.explored)
            {
                point = strip.GetNearestPointOfStrip(position);
                Integer reserved = reservedLocations.get(point);
                // A point reserved for the current turn or a later one is skipped.
                if (reserved == null || reserved < actualForTurn)
                {
                    int distance = Helper.getDistanceInSteps(position, point);
                    // Strict comparison: an explorer that already took this strip this turn from
                    // the same or a shorter distance keeps it.
                    if (distance < candidateToStripDistance 
                            && (minimalDistancesToStrips.get(strip) == null
                             || minimalDistancesToStrips.get(strip) > distance))
                    {
                        candidate = strip;
                        candidateToStripDistance = distance;
                    }
                }

                // Stale reservations are removed as they are met.
                if (reserved != null && reserved < actualForTurn)
                    reservedLocations.remove(point);
            }
            else
            {
                // ConcurrentLinkedQueue iterators are weakly consistent, so removing during this
                // loop does not throw.
                strips.remove(strip);
            }
        }
        
        synchronized (Cartographer.class)
        {
            // Records the winner's distance under the class lock, so other explorers this turn
            // have to be closer to take the same strip.
            if (candidate != null)
            {
                Integer minimal = minimalDistancesToStrips.get(candidate);
                if (minimal == null)
                    minimal = Integer.MAX_VALUE;
                if (candidateToStripDistance < minimal)
                {
                    minimalDistancesToStrips.put(candidate, candidateToStripDistance);
                }
            }
        }

        return candidate;
    }
    
    public static void RegisterSplitStrip(UnexploredStrip strip)
    {
        strips.add(strip);
    }
    
    /**
     * Blocks this point in GetNearestStrip for the given turn; from the next turn on it is free
     * again.
     */
    public static void ReserveLocation(Location where, int turn)
    {
        reservedLocations.put(where, turn);
    }
            
    public static void ReleaseLocation(Location where)
    {
        reservedLocations.remove(where);
    }
    
    public static void GatherIntelligence(BeingA me, BeingInterface bi)
    {
        gatherEnergySourceData(me, bi);
    }
    
    /**
     * Keeps at most MAX_BEST_SOURCES entries. While filling, the worst value stays at its initial
     * 0; once the list is full it is the lowest growth kept. A better entry then replaces the
     * lowest and the worst is recomputed.
     */
    static synchronized private void updateBestSourcesList(Location newItem, float energyGrowth)
    {
        if (bestEnergySources.size() < MAX_BEST_SOURCES)
        {
            bestEnergySources.put(newItem, energyGrowth);
            if (bestEnergySources.size() == MAX_BEST_SOURCES)
                worstBestSourceEnergyGrowth = bestEnergySources.get(getWorstBestGrowthLocation());
        }
        else
        {
            if (energyGrowth > worstBestSourceEnergyGrowth)
            {
                bestEnergySources.remove(getWorstBestGrowthLocation());
                bestEnergySources.put(newItem, energyGrowth);
                worstBestSourceEnergyGrowth = bestEnergySources.get(getWorstBestGrowthLocation());
            }
        }
    }
    
    /**
     * With width 140 and height 120, (70, 100) falls in quadrant (70*4/140, 100*3/120) = (2, 2).
     */
    public static Quadrant getQuadrantByLocation(Location location)
    {
        location = Helper.getReducedLocation(location);
        return new Quadrant(location.getX() * HORIZONTAL_QUADRANTS / Constants.getWidth(),
                location.getY() * VERTICAL_QUADRANTS / Constants.getHeight());
    }
    
    /**
     * Returns the highest-growth known source in the sample's quadrant, or null if no source there
     * has growth above 0.
     */
    public static Location getBestSourceInQuadrant(Location sample)
    {
        Location location = null;
        float energyGrowth = 0f;
        Quadrant quadrant = getQuadrantByLocation(sample);
        for (Enumeration<Location> e = energySources.keys(); e.hasMoreElements();)
        {
            Location nextLocation = e.nextElement();
            if (quadrant.equals(getQuadrantByLocation(nextLocation))
                    && energySources.get(nextLocation).energyGrowth > energyGrowth)
            {
                location = nextLocation;
                energyGrowth = energySources.get(nextLocation).energyGrowth;
            }
        }
        return location;
    }
    
    /**
     * Returns null when the list is empty; on ties the first one found in enumeration order is
     * kept.
     */
    private static Location getWorstBestGrowthLocation()
    {
        Location selectedLocation = null;
        Float worstBestGrowth = Float.MAX_VALUE;
        Float growth;
        for (Enumeration<Location> e = bestEnergySources.keys(); e.hasMoreElements();)
        {
            Location nextLocation = e.nextElement();
            growth = bestEnergySources.get(nextLocation);
            if (growth < worstBestGrowth)
            {
                worstBestGrowth = growth;
                selectedLocation = nextLocation;
            }
        }
        return selectedLocation;
    }
    
    /**
     * Nearest of the best sources by step distance. If none lies within 10 steps, including when
     * the list is empty, it takes the best source of the caller's own quadrant instead, which can
     * be null.
     */
    public static Location getNearestBestSource(Location myLocation)
    {
        Location nearestBestLocation = null;
        int minimalDistance = Integer.MAX_VALUE;
        for (Enumeration<Location> e = bestEnergySources.keys(); e.hasMoreElements();)
        {
            Location nextLocation = e.nextElement();
            int distance = Helper.getDistanceInSteps(myLocation, nextLocation);
            if (distance < minimalDistance)
            {
                minimalDistance = distance;
                nearestBestLocation = nextLocation;
            }
        }
        if (minimalDistance > 10)
        {  
            //all best sources are far away, take the best source in our own quadrant
            nearestBestLocation = getBestSourceInQuadrant(myLocation);
        }
        return nearestBestLocation;
    }
    
    /**
     * Sum of the growth of the kept best sources, or 0 when there are none.
     */
    public static float getBestSourcesTotalGrowth()
    {
        float growth = 0f;
        
        for (float value : bestEnergySources.values())
            growth += value;
        
        return growth;
    }
    
    /**
     * Looks at the being's neighbour cells plus its own cell.
     */
    private static void gatherEnergySourceData(BeingA me, BeingInterface bi)
    {
        List<PointInfo> neighbors = bi.getNeighbourInfo(me);
        ArrayList<PointInfo> allPointsList = new ArrayList<PointInfo>();
        allPointsList.addAll(neighbors);
        allPointsList.add(bi.getPointInfo(me));

        for (PointInfo pointInfo : allPointsList)
        {
            float energyGrowth = pointInfo.getGrowthRate(me);
            float energyLevel = pointInfo.getCount(me);
            Location location = pointInfo.getLocation();
            if (energyGrowth > 0f || energyLevel > 0f)
            {
                // A cell enters the best list only when first seen and only if it beats the
                // current bar; later sightings update energySources but never the best list.
                if (energyGrowth > worstBestSourceEnergyGrowth
                 && !energySources.containsKey(location))
                {
                    updateBestSourcesList(location, energyGrowth);
                }
                
                // Overwrites earlier data, so a cell's quality reflects the latest energy level
                // seen there.
                energySources.put(location, new EnergySourceData(energyLevel, bi.getTurnsCount(), energyGrowth));
            }
        }
    }
    
    /**
     * Scans the 3x3 block around the given point, wrapping at the edges, and returns the cell with
     * the highest quality above minimalQuality, or null.
     */
    public static Location getBestNearbySource(Location where, float minimalQuality)
    {
        int xCenter = where.getX();
        int yCenter = where.getY();
        
        float maxEnergySourceQuality = 0;
        Location bestLocation = null;
        
        for (int i = -1; i <= 1; i++)
        {
            for (int j = -1; j <= 1; j++)
            {
                Location probe = new Location(xCenter + i, yCenter + j);
                probe = Helper.getReducedLocation(probe);
                EnergySourceData sourceData = energySources.get(probe);
                if (sourceData != null)
                {
                    float quality = sourceData.getEnergySourceQuality();
                    // On equal quality the first cell probed wins, going column by column from
                    // left to right.
                    if (quality > minimalQuality)
                    {
                        if (quality > maxEnergySourceQuality)
                        {
                            maxEnergySourceQuality = quality;
                            bestLocation = probe;
                        }
                    }
                }
            }
        }
        return bestLocation;
    }
    
    /**
     * Quality above 0.5 counts as golden; exactly 0.5 does not.
     */
    public static boolean energySourceIsGolden(float quality)
    {
        if (quality > 0.5)
            return true;
        return false;
    }

    public static int GetEnergySourcesCount() {
        return energySources.size();
    }
    
    static final int MAX_SETTLERS_AND_QUEENS_TO_ADD_SETTLER = 2;
    
    /**
     * Picks the nearest known source within maxDistance whose queen count plus assigned settlers
     * is below minScoreToSettle, and counts the new settler against it. Explorer passes
     * Integer.MAX_VALUE as that limit.
     */
    synchronized public static Location getTargetForSettler(BeingA me, BeingInterface bi
            , int maxDistance, int minScoreToSettle)
    {
        Location location = bi.getPointInfo(me).getLocation();
        
        Location target = null;
        int minDistance = Integer.MAX_VALUE;
        for (Enumeration<Location> e = energySources.keys(); e.hasMoreElements();)
        {
            Location nextLocation = e.nextElement();
            
            Integer settlersCount = settlersPerEnergySource.get(nextLocation);
            if (settlersCount == null)
                settlersCount = 0;
            if (Medic.GetQueenCountAt(nextLocation) + settlersCount < minScoreToSettle)
            {
                int distance = Helper.getDistanceInSteps(location, nextLocation);
                // Both checks are strict, so a source exactly maxDistance away is skipped.
                if (distance < maxDistance && distance < minDistance)
                {
                    minDistance = distance;
                    target = nextLocation;
                }
            }
        }
        // The count is raised under the method's class lock, so concurrent callers see each
        // other's claims.
        if (target != null)
        {
            Integer count = settlersPerEnergySource.get(target);
            if (count == null)
                count = 0;
            settlersPerEnergySource.put(target, count + 1);
        }
        return target;
    }
}
