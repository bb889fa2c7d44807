// Stand-in of the game's interface, not the real game: what a being may ask the game during a turn.
package quametix.bi;

import java.util.List;

public interface BeingInterface
{
    PointInfo getPointInfo(Being being);

    float getEnergy(Being being);

    int getTurnsCount();

    Integer getId(Being being);

    String getOwner(Being being, Integer id);

    List<PointInfo> getNeighbourInfo(Being being);

    void log(Being being, String text);
}
