/*
 * Records one cell's energy level, its growth rate and the turn it was observed; the cell's
 * quality is simply the stored energy level.
 */
package quametix.beings.griff;

public class EnergySourceData 
{
    public float energyLevel;
    public int dataGatheredAtTurn;
    public float energyGrowth;
    
    public EnergySourceData(float energyLevel, int dataGatheredAtTurn, float energyGrowth)
    {
        this.energyLevel = energyLevel;
        this.dataGatheredAtTurn = dataGatheredAtTurn;
        this.energyGrowth = energyGrowth;
    }
    
    public float getEnergySourceQuality()
    {
        return energyLevel;
    }
}
