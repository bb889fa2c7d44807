/*
 * Amount of a cell's energy claimed by Breeders and the turn that claim belongs to.
 */
package quametix.beings.griff;

public class EnergyEaten {
    public float energyEaten;
    public int eatenAtTurn;

    public EnergyEaten(float energyEaten, int eatenAtTurn)
    {
        this.energyEaten = energyEaten;
        this.eatenAtTurn = eatenAtTurn;
    }
}
