/*
 * Collects run-wide statistics in static state shared by every being: float energy totals fed
 * through the synchronized add methods and ProcessEvent, and a count of registered queens per
 * location. init resets the totals and replaces the queen map. queensCount has no initializer, so
 * init must run, directly or through the constructor, before any queen method is called. All
 * mutators synchronize on the Medic class, so their read-modify-write steps never interleave with
 * each other.
 */
package quametix.beings.griff;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import quametix.bi.BeingInterface;
import quametix.bi.Event;
import quametix.bi.Location;

public class Medic {
    //supposed to help with analyzing results

    public Medic ()
    {
        init();
    }

    /**
     * Resetting here, rather than relying on the field initializers, lets a new run start from
     * zero even though static values outlive any single instance in the same JVM.
     */
    public static void init()
    {
        energyGained = 0;
        energyLostToMassCosts = 0;
        energyLostToMovement = 0;
        energyLostToAttack = 0;
        energyLostToBirth = 0;
        energyLostToStarving = 0;
        energyLostToEnemyAttacks = 0;

        queensCount = new ConcurrentHashMap<Location, Integer > ();
    }

    static float energyGained = 0,
    energyLostToMassCosts = 0,
    energyLostToMovement = 0,
    energyLostToAttack = 0,
    energyLostToBirth = 0,
    energyLostToStarving = 0,
    energyLostToEnemyAttacks = 0;

    public static synchronized void addToEnergyGained(float energyGained)
    {
        Medic.energyGained += energyGained;
    }
    public static float getEnergyGained()
    {
        return energyGained;
    }

    public static synchronized void addToEnergyLostToMassCosts(float energyLostToMassCosts)
    {
        Medic.energyLostToMassCosts += energyLostToMassCosts;
    }
    public static float getEnergyLostToMassCosts()
    {
        return energyLostToMassCosts;
    }

    public static synchronized void addToEnergyLostToMovement(float energyLostToMovement)
    {
        Medic.energyLostToMovement += energyLostToMovement;
    }
    public static float getEnergyLostToMovement()
    {
        return energyLostToMovement;
    }

    public static synchronized void addToEnergyLostToAttack(float energyLostToAttack)
    {
        Medic.energyLostToAttack += energyLostToAttack;
    }
    public static float getEnergyLostToAttack()
    {
        return energyLostToAttack;
    }

    public static synchronized void addToEnergyLostToBirth(float energyLostToBirth)
    {
        Medic.energyLostToBirth += energyLostToBirth;
    }
    public static float getEnergyLostToBirth()
    {
        return energyLostToBirth;
    }

    public static synchronized void addToEnergyLostToStarving(float energyLostToStarving)
    {
        Medic.energyLostToStarving += energyLostToStarving;
    }
    public static float getEnergyLostToStarving()
    {
        return energyLostToStarving;
    }

    public static synchronized void addToEnergyLostToEnemyAttacks(float energyLostToEnemyAttacks)
    {
        Medic.energyLostToEnemyAttacks += energyLostToEnemyAttacks;
    }
    public static float getEnergyLostToEnemyAttacks()
    {
        return energyLostToEnemyAttacks;
    }

    /**
     * Books estimated costs for one turn from the event a being is about to return, and hands that
     * event back unchanged. The mass cost is charged on every call: for an ego.M of 100 it adds
     * 0.001 × 10 = 0.01. A null event charges it a second time, giving 0.02. Event kinds other
     * than move, birth or eat add nothing beyond the mass cost.
     */
    public static synchronized Event ProcessEvent(BeingA ego, BeingInterface b, Event e)
    {
        energyLostToMassCosts += 0.001F * Math.sqrt(ego.M);

        if (e == null)
            energyLostToMassCosts += 0.001F * Math.sqrt(ego.M); //A being that stays put passes null event and loses more than moving beings
        else
            switch (e.kind())
            {
                case ACTION_MOVE_TO:
                    energyLostToMovement += 0.01F * ego.S;
                    break;

                case ACTION_BORN:
                    energyLostToBirth += 0.2F * ego.M;
                    break;

                case ACTION_EAT:
                    energyGained += ego.M * 0.1F;
                    break;

                default:
                    break;
            }
        return e;
    }

    private static ConcurrentHashMap<Location, Integer> queensCount;

    /**
     * Passing Integer.MAX_VALUE makes the limit effectively unreachable.
     */
    public static synchronized boolean RegisterQueenAt(Location L)
    {
        return RegisterQueenAt(L, Integer.MAX_VALUE);
    }

    /**
     * The count is incremented only while it is below max, so with a max of 5 a sixth registration
     * at one location returns false and leaves the count at 5. A location that was never
     * registered counts as 0.
     */
    public static synchronized boolean RegisterQueenAt(Location L, int max)
    {
        Integer qc = queensCount.get(L);

        if (qc == null)
            qc = 0;

        if (qc < max)
        {
            queensCount.put(L, qc+1);
            return true;
        }
        else
            return false;
    }

    /**
     * Unregistering a location that has no entry does nothing. Removing the key at a count of 1
     * keeps zero counts out of the map, and GetQueenCountAt still reports 0 for that location.
     */
    public static synchronized void UnregisterQueenAt(Location L)
    {
        Integer qc = queensCount.get(L);

        if (qc == null)
            return;
        else
            if (qc == 1)
                queensCount.remove(L);
            else
                queensCount.put(L, qc-1);
    }

    public static synchronized int GetQueenCountAt(Location L)
    {
        Integer r = queensCount.get(L);
        return r == null ? 0 : r;
    }

    public static AtomicInteger explorerCount = new AtomicInteger(0);
}
