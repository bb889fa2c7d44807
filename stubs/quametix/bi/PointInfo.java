// Stand-in of the game's type, not the real game: what a being sees of one cell.
package quametix.bi;

import java.util.List;

public class PointInfo
{
    private final Location location;
    private final float count, growthRate;
    private final List<Integer> entities;

    public PointInfo(Location location, float count, float growthRate, List<Integer> entities)
    {
        this.location = location;
        this.count = count;
        this.growthRate = growthRate;
        this.entities = entities;
    }

    public Location getLocation()
    {
        return location;
    }

    /** Energy lying on the cell. */
    public float getCount(Being being)
    {
        return count;
    }

    public float getGrowthRate(Being being)
    {
        return growthRate;
    }

    /** Ids of the beings on the cell, filled in as Collection.toArray fills the hint. */
    public Integer[] getEntities(Being being, Integer[] hint)
    {
        return entities.toArray(hint);
    }
}
