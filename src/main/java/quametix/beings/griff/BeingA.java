/*
 * A being that hands each turn to a swappable Caste object and passes the caste's chosen event
 * through Medic before returning it. BEING_BORN must arrive before any turn, because it sets id,
 * M, S and the caste and registers the being in the shared allBeings map. BEING_DEAD reports the
 * leftover energy to Medic, runs the caste's funeral hook and removes the being from the map.
 * reinit resets the static state shared by every being and caste for a new game.
 */
package quametix.beings.griff;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import quametix.bi.Being;
import quametix.bi.BeingInterface;
import quametix.bi.BeingParams;
import quametix.bi.Event;
import quametix.bi.Location;
import quametix.bi.UserGameInfo;

public class BeingA implements Being
{    
    /**
     * Stays null until BEING_BORN sets it, and castes replace it when a being changes role.
     */
    public Caste caste = null;
    public static UserGameInfo gameInfo;
       
    synchronized public Event makeTurn(BeingInterface bi)
    {
        // Needs a caste, so a turn before BEING_BORN throws NullPointerException.
        return Medic.ProcessEvent(this, bi, caste.makeTurn(this, bi));
    }
    
    public String getName() {
        return "Being A";
    }

    public BeingParams getParams() {
        return new BeingParams(10f, 2f, new Queen());
    }
    
    public String getOwnerName() {
        return "Griff";
    }

    public void reinit(UserGameInfo gameInfo)
    {
        // Gives a new game empty maps, a fresh 140 x 120 coverage grid and zeroed counters, so
        // nothing carries over from the previous run.
        BeingA.gameInfo = gameInfo;
        Cartographer.init();
        Medic.init();
        BeingA.allBeings = new ConcurrentHashMap<Integer, BeingA>();
        Breeder.energyEaten = new ConcurrentHashMap<Location, EnergyEaten>();
        Explorer.explorerCount = new AtomicInteger(0);
        Explorer.covered = new boolean[140][120];
        Explorer.coveredCount = new AtomicInteger(0);
        MossGatherer.debugInfoPrinted = new AtomicBoolean(false);
    }
    
    synchronized public void processEvent(BeingInterface bi, Event event) {
        switch (event.kind()) {
            case BEING_BORN:
                this.init(bi, bi.getId(this), (BeingParams)event.param());
                break;
            case BEING_DEAD:
                // The energy a being holds at death is added to Medic's starving tally before the
                // being is unregistered.
                Medic.addToEnergyLostToStarving(bi.getEnergy(this));
                this.caste.funeral(this, bi);
                allBeings.remove(bi.getId(this));
                break;
        }
    }

    public Integer id;
    
    public float M, S;

    public static ConcurrentHashMap<Integer, BeingA> allBeings = 
            new ConcurrentHashMap<Integer, BeingA>();
    
    private void init(BeingInterface bi, Integer id, BeingParams params)
    {
        this.id = id;
        this.M = params.M;
        this.S = params.S;
        
        // The first being registered in a run fixes the Cartographer starting point.
        if (allBeings.isEmpty())
            Cartographer.startingPoint = bi.getPointInfo(this).getLocation();
        if (params.parameter.getClass() == Queen.class)
            Medic.RegisterQueenAt(bi.getPointInfo(this).getLocation());
        // The birth parameter must be a Caste, or this cast throws ClassCastException.
        this.caste = (Caste)params.parameter;
        
        // Registered last, so other beings only find it in allBeings once its caste and mass are
        // set.
        allBeings.put(id, this);
    }
}
