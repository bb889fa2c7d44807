/*
 * A caste that eats at its cell, spawns a new Breeder once its energy reaches 0.8 M, and hands
 * surplus energy to nearby Breeders. Each Breeder keeps virtualE, its own estimate of its energy
 * that includes transfers already booked this turn. A turn considers giving only when that
 * estimate matches the energy the engine reports. Class-level locks serialise reads and writes of
 * other Breeders' virtualE and gaveEnergyAtTurn and of the shared energyEaten map, so Breeders on
 * the same cell do not count the same food twice.
 */
package quametix.beings.griff;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import quametix.bi.BeingInterface;
import quametix.bi.BeingParams;
import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.Location;
import quametix.bi.PointInfo;

public class Breeder implements Caste 
{
    /**
     * Turn at which this Breeder last bred or gave energy, with -1 meaning never. A Breeder that
     * did either this turn is skipped as a receiver.
     */
    public int gaveEnergyAtTurn = -1;

    /**
     * Float.MAX_VALUE until the first turn, when it is seeded from the real energy.
     */
    public float virtualE;
    /**
     * Lets other Breeders' turns change this Breeder's virtualE without racing its own updates.
     */
    private AtomicBoolean VEchanging = new AtomicBoolean(false);
    
    /**
     * Busy-waits to claim VEchanging before updating virtualE, and unsets it again.
     */
    public void AddToVirtualE(float toAdd)
    {
        //analog of synchronized block
        while (!VEchanging.compareAndSet(false, true))
        {
        }
        
        this.virtualE += toAdd;
        
        VEchanging.set(false);
    }
    
    public void setVirtualE(float value)
    {
        //analog of synchronized block
        while (!VEchanging.compareAndSet(false, true))
        {
        }
        
        virtualE = value;
        
        VEchanging.set(false);
    }
    
    /**
     * Per-location record of food claimed by Breeders during the current turn; a record from an
     * earlier turn counts as nothing.
     */
    public static ConcurrentHashMap<Location, EnergyEaten> energyEaten = 
            new ConcurrentHashMap<Location, EnergyEaten>();
    
    
    public Breeder()
    {
        virtualE = Float.MAX_VALUE;
    }
    
    synchronized public Event makeTurn(BeingA a, BeingInterface bi) 
    {
        if (virtualE == Float.MAX_VALUE)
        {
            setVirtualE(bi.getEnergy(a));
        }
        else
        {
            // Deducts the expected upkeep for one turn, sqrt(M) * 0.001; for M = 100 that is 0.01.
            AddToVirtualE(-(float)Math.sqrt(a.M) * 0.001f);
        }
        
        int count = bi.getTurnsCount();
 
        PointInfo p = bi.getPointInfo(a);
        float myEnergy = bi.getEnergy(a);
        
        // With M = 10, breeding starts once energy is at least 8, and the child gets M = 12 and
        // the same S.
        if (myEnergy >= a.M * 0.8f)
        {
            BeingParams newBeingParams = new BeingParams(a.M * 1.2f, a.S, new Breeder());

            //account for the energy handed over to the newborn
            synchronized (Breeder.class)
            {
                // The estimate drops by half of itself plus 0.2 M; for M = 10 it goes from 8 to 8
                // - (4 + 2) = 2.
                AddToVirtualE(-(virtualE / 2f + a.M * 0.2f));
                gaveEnergyAtTurn = count;

                return new Event(EventKind.ACTION_BORN, newBeingParams);
            }
        }
        
        // Giving is considered only when the estimate agrees with the reported energy within 0.01,
        // meaning no booked transfer is still unsettled.
        if (Math.abs(virtualE - myEnergy) < 0.01)
        {
            Integer[] receivedIds = new Integer[1];
        
            // Upkeep for all remaining turns with a 0.1% margin; with 100 turns left and M = 100
            // this is 100 * 10 * 0.001 * 1.001 = 1.001, so myNeeds becomes 15 + 1.001 = 16.001.
            float upkeepForRemainingTurns = (BeingA.gameInfo.maxTurns - count) * (float)Math.sqrt(a.M) * 0.001f * 1.001f;
            float onReserve = a.M * 0.15f;
            float myNeeds = onReserve + upkeepForRemainingTurns;
        
            
            //give what's more than myNeeds to those in need
            Integer[] receiverIds = p.getEntities(a, receivedIds);
            
            for (Integer id : receiverIds)
            {
                // Skips its own id among the entities at this point.
                if (!id.equals(a.id))
                {
                    BeingA being = BeingA.allBeings.get(id);
                    
                    synchronized (Breeder.class)
                    {
                        float toGive = bi.getEnergy(a) - myNeeds;
                        // First pass: the receiver must be a Breeder whose estimate plus the whole
                        // surplus stays within its own M.
                        if (being != null && toGive > 0
                                && being.caste.getClass() == Breeder.class
                                && ((Breeder)being.caste).virtualE + toGive <= being.M)
                        {
                            if (((Breeder)being.caste).gaveEnergyAtTurn < count)
                            {
                                // Another Breeder may have changed this one's estimate since the
                                // earlier check; in that case it eats instead of giving.
                                if (Math.abs(virtualE - bi.getEnergy(a)) > 0.01)
                                {
                                    return getEatEvent(p, a, count);
                                }
                                else
                                {
                                    // Having handed over everything above its needs, this being
                                    // stops breeding and becomes a MossGatherer.
                                    a.caste = new MossGatherer();
                                    AddToVirtualE(-toGive);

                                    ((Breeder)being.caste).AddToVirtualE(toGive);

                                    gaveEnergyAtTurn = count;

                                    return new Event(EventKind.ACTION_GIVE, id, toGive);
                                }
                            }
                        }
                    }
                }
            }

            //give surplus to those below 0.8 M
            for (Integer id : receiverIds)
            {
                if (!id.equals(a.id))
                {
                    // Second pass: any Breeder whose estimate is below 0.8 M can receive, up to
                    // the room left below its M.
                    BeingA being = BeingA.allBeings.get(id);
                    float surplus = bi.getEnergy(a) - myNeeds;
            
                    if (being != null && surplus > 0)
                    {
                        synchronized (Breeder.class)
                        {
                            if (being.caste.getClass() == Breeder.class
                                    && ((Breeder)being.caste).virtualE < being.M * 0.8f)
                            {
                                if (((Breeder)being.caste).gaveEnergyAtTurn < count)
                                {
                                    if (Math.abs(virtualE - bi.getEnergy(a)) > 0.01)
                                    {
                                        return getEatEvent(p, a, count);
                                    }
                                    else
                                    {

                                        // With a surplus of 5 and a receiver estimate of 7 at M =
                                        // 10, the gift is min(5, 3) = 3.
                                        float toGive = Math.min(bi.getEnergy(a) - myNeeds, being.M - ((Breeder)being.caste).virtualE);
                                        
                                        ((Breeder)being.caste).AddToVirtualE(toGive);
                                        AddToVirtualE(-toGive);

                                        gaveEnergyAtTurn = count;

                                        return new Event(EventKind.ACTION_GIVE, id, toGive);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        //otherwise eat
        // Eating runs under the class lock, so the read-then-write on energyEaten is not
        // interleaved with another Breeder's.
        synchronized (Breeder.class)
        {
            // Reached when neither breeding nor giving produced an event.
            return getEatEvent(p, a, count);
        }
    }
    
    /**
     * Eats up to 0.1 M from this cell, minus what other Breeders already claimed here this turn,
     * and records the new total. Each caller in this class holds the Breeder.class lock around the
     * call, and a.caste must be a Breeder.
     */
    public static Event getEatEvent(PointInfo info, BeingA a, int currentTurn)
    {
        Location location = info.getLocation();
        float energyAlreadyEatenOnThisSpotAtThisTurn = 0;
        EnergyEaten energySpent = energyEaten.get(location);
        
        if (energySpent != null && energySpent.eatenAtTurn == currentTurn)
        {
            energyAlreadyEatenOnThisSpotAtThisTurn = energySpent.energyEaten;
        }
        
        
        // For a cell holding 3 with 1.5 already claimed this turn and M = 10, the result is
        // min(1.5, 1) = 1, and the record becomes 2.5.
        float eatAmount = Math.min(info.getCount(a) - energyAlreadyEatenOnThisSpotAtThisTurn, 
                a.M * 0.1f);

        if (eatAmount > 0)
        {
            ((Breeder)a.caste).virtualE += eatAmount;
            energyEaten.put(location, new EnergyEaten(energyAlreadyEatenOnThisSpotAtThisTurn + eatAmount, currentTurn));

            return new Event(EventKind.ACTION_EAT, eatAmount);
        }
        else
        {
            // Nothing is left to claim on this cell this turn, so the turn's event is null.
            return null;
        }
    }

    @Override
    public void funeral(BeingA a, BeingInterface bi) {
    }
}
