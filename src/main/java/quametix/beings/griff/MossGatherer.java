/*
 * Gives beings a caste whose turn never acts: makeTurn returns a null event, which Medic counts as
 * staying put. Before that, it logs the being's energy when the energy exceeds 0.17 of ego.M. On
 * turn 199, the first gatherer to get there logs a one-time summary of Medic's totals,
 * Cartographer figures and per-caste counts taken over BeingA.allBeings.
 */
package quametix.beings.griff;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import quametix.bi.BeingInterface;
import quametix.bi.Event;

public class MossGatherer implements Caste {
    public MossGatherer ()
    {
    }

    public synchronized
    Event makeTurn(BeingA ego, BeingInterface bi)
    {
        if (bi.getEnergy(ego) / ego.M > 0.17)
            bi.log(ego, "Moss gatherer's energy: " + bi.getEnergy(ego));

        printDebug(ego, bi);

        return null;
    }

    @Override
    public void funeral(BeingA ego, BeingInterface bi) {

    }

    /**
     * This flag is static and shared across instances, so compareAndSet lets exactly one gatherer
     * print the summary, even if several reach turn 199 at the same time.
     */
    static AtomicBoolean debugInfoPrinted = new AtomicBoolean(false);


    private void printDebug(BeingA ego, BeingInterface bi)
    {
        if (bi.getTurnsCount() == 199 && debugInfoPrinted.compareAndSet(false, true)) {
            bi.log(ego, "Energy lost to mass costs:    " + Medic.getEnergyLostToMassCosts());
            bi.log(ego, "Energy lost to movement:      " + Medic.getEnergyLostToMovement());
            bi.log(ego, "Energy lost to attack:        " + Medic.getEnergyLostToAttack());
            bi.log(ego, "Energy lost to birth:         " +Medic.getEnergyLostToBirth());
            bi.log(ego, "Energy lost to starving:      " +Medic.getEnergyLostToStarving());
            bi.log(ego, "Energy lost to enemy attacks: " +Medic.getEnergyLostToEnemyAttacks());

            bi.log(ego, "Energy sources known:         " + Cartographer.GetEnergySourcesCount());
            bi.log(ego, "Best 4 sources energy growth: " + Cartographer.getBestSourcesTotalGrowth());

            ConcurrentHashMap<String, Integer> casteCount = new ConcurrentHashMap <String, Integer>();
            float gotTooMuch = 0;

            for (BeingA b : BeingA.allBeings.values())
            {
                // The keys come from Class.toString, which yields "class " followed by the fully
                // qualified name.
                Integer c = casteCount.get(b.caste.getClass().toString());
                if (c == null)
                    c= 0;
                casteCount.put(b.caste.getClass().toString(), c+1);

                // Only exact Breeder instances add to the sum, each contributing its virtualE
                // minus 0.15 of its M.
                if (b.caste.getClass() == Breeder.class)
                    gotTooMuch += ((Breeder)b.caste).virtualE - b.M * 0.15F;
            }
            bi.log(ego, "Energy left undistibuted:         " + gotTooMuch);

            for (Enumeration<String> e = casteCount.keys(); e.hasMoreElements();)
            {
                String c = e.nextElement();
                bi.log(ego, c + " count:" + casteCount.get(c));
            }
        }
    }
}
