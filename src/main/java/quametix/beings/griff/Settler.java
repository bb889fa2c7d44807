/*
 * Walks a being one step per turn toward a fixed settlement, using Helper.getNextStep, and emits a
 * move event to the next location. When the step is zero, the being takes on targetCaste, or a new
 * Queen if none was given. It then registers a queen at that location with no limit and plays the
 * new caste's turn at once, so the arrival turn is not spent idle.
 */
package quametix.beings.griff;

import quametix.bi.BeingInterface;
import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.Location;
import quametix.bi.PointInfo;

public class Settler implements Caste {

    Location settlement;

    Caste targetCaste = null;

    public Settler (Location SettlementLocation) {
        this.settlement = SettlementLocation;
    }

    public Settler (Location SettlementLocation, Caste targetCaste) {
        this.settlement = SettlementLocation;
        this.targetCaste = targetCaste;
    }

    public synchronized
    Event makeTurn(BeingA ego, BeingInterface b)
    {
        PointInfo pi = b.getPointInfo (ego);
        Location location = pi.getLocation();

        Step s = Helper.getNextStep(location, settlement);
        if (s.Dx == 0 && s.Dy == 0)
        {
            //we've reached the settlement
            if (targetCaste != null)
                ego.caste = targetCaste;
            else
                ego.caste = new Queen();

            Medic.RegisterQueenAt(location);

            return ego.caste.makeTurn(ego, b);
        }

        Location next = Helper.getNewLocation(location, s);

        return new Event (EventKind.ACTION_MOVE_TO, next);
    }

    @Override
    public void funeral(BeingA ego, BeingInterface bi) {

    }
}
