package quametix.beings.griff;

import quametix.bi.BeingInterface;
import quametix.bi.BeingParams;
import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.GameKind;
import quametix.bi.Location;
import quametix.bi.PointInfo;

/**
 * A caste that sits on a source and eats. It spawns children, attacks when it has spare energy,
 * and moves away from crowded sites.
 */
public class Queen implements Caste {
	static final int QUEENS_AT_GOLDEN_SITE = 5;
	static final int MAX_DISTANCE_TO_NEARBY_SOURCE_TO_COLONIZE = 15;
	static final int MAX_EXPLORERS = 130;
	static final int CHOOSE_BREEDING_GROUND_AT_TURN = 160;

	static final int FINAL_BREEDING_DURATION = 12;
	private Location finalBreedingGround = null;
	private int startMovingToBreedingAtTurn = -1;

	public Queen () {
	}

	public synchronized
	Event makeTurn (BeingA ego, BeingInterface b) {
		PointInfo pi = b.getPointInfo (ego);
		Location location = pi.getLocation();

		if (BeingA.gameInfo.kind == GameKind.SINGLE)
		{
			// From this turn on the queen picks a breeding ground for the final stage
			if (finalBreedingGround == null && b.getTurnsCount() >= CHOOSE_BREEDING_GROUND_AT_TURN)
			{
				// Chosen only once: after a non-null result this block is skipped.
				finalBreedingGround = Cartographer.getNearestBestSource(location);
				// Counted back so that the queen arrives with FINAL_BREEDING_DURATION turns left.
				// For example, maxTurns=1000 and distance 8 give 980. If that turn has already
				// passed, the switch happens right away.
				if (finalBreedingGround != null)
					startMovingToBreedingAtTurn =
							BeingA.gameInfo.maxTurns
									- FINAL_BREEDING_DURATION
									- Helper.getDistanceInSteps(location, finalBreedingGround) ;
			}

			if (finalBreedingGround != null && b.getTurnsCount() >= startMovingToBreedingAtTurn)
			{
				if (finalBreedingGround.equals(location))
				{
					// We have chosen a breeding ground for the final stage and this is where we are
					ego.caste = new Breeder();
					// Hands the current turn to the new caste so the turn is not lost.
					return ego.caste.makeTurn(ego, b);
				}
				else
				{
					// We have a breeding ground for the final stage but we still need to move to it
					Medic.UnregisterQueenAt(location);
					ego.caste = new Settler(finalBreedingGround, new Breeder());
					return ego.caste.makeTurn(ego, b);
				}
			}
		}

		float energy = b.getEnergy (ego);
		// Giving birth needs 80% of mass, e.g. 80 for M=100.
		if (energy >= ego.M * 0.8F) { //Spawn a queen, an explorer or a settler
			BeingParams nB = ego.getParams ();

			// Registration runs only at golden sites, because && short-circuits. A successful
			// registration already counts the newborn queen there.
			if (Cartographer.energySourceIsGolden(pi.getGrowthRate(ego))
					&& Medic.RegisterQueenAt(location, QUEENS_AT_GOLDEN_SITE))
			{
				nB.M *= 1.0F;
				nB.parameter = new Queen();
			}
			else
				if (Explorer.explorerCount.incrementAndGet() < MAX_EXPLORERS)
			{
				nB.parameter = new Explorer ();
				nB.M *= 1.0F;
			}
			else
			{
				Location colonyTarget = Cartographer.getTargetForSettler(ego, b, MAX_DISTANCE_TO_NEARBY_SOURCE_TO_COLONIZE,
						Cartographer.MAX_SETTLERS_AND_QUEENS_TO_ADD_SETTLER);

				if (colonyTarget != null)
				{
					nB.parameter = new Settler(colonyTarget);
					// Settlers and queens born here get 1.2 times the parent's mass.
					nB.M = ego.M * 1.2F;
				}
				else
				{
					nB.parameter = new Queen ();
					nB.M = ego.M * 1.2F;
				}

			}

			return new Event (EventKind.ACTION_BORN, nB);
		}
		else if (energy >= ego.M * 0.15F * 1.25) {

			// The energy requirements aren't met yet. But perhaps the entity found nearby has low enough energy to be attacked profitably?
			Integer[] entities = pi.getEntities(ego, new Integer[1]);
			// The array size of 1 is only a hint; the loop stops at the first null entry.
			for (int i = 0; i < entities.length && entities[i] != null; i++)
				if (!b.getOwner(ego, ego.id).equals(b.getOwner(ego, entities[i]))) {
					b.log(ego, "Attacking "+ entities[i]);
					return new Event(EventKind.ACTION_ATTACK, entities[i]);
				}
		}

		if (energy >= ego.M * 0.15F * 1.5) {

			// The energy requirements aren't met yet. But perhaps one of the entities at the neighbouring points has low enough energy to be attacked profitably?
			for (PointInfo ppi: b.getNeighbourInfo(ego)) {

				Integer[] entities = ppi.getEntities(ego, new Integer[1]);
				for (int i = 0; i < entities.length && entities[i] != null; i++)
					if (!b.getOwner(ego, ego.id).equals(b.getOwner(ego, entities[i]))) {
						// Unregister before leaving so this site's queen count drops.
						Medic.UnregisterQueenAt(location);
						ego.caste = new Settler(location);
						b.log(ego, "Move-Attacking "+ entities[i]);
						return new Event(EventKind.ACTION_MOVE_ATTACK, entities[i]);
					}
			}
		}

		// Leaves a non-golden site once two or more queens share it, provided a target exists.
		if (!Cartographer.energySourceIsGolden(pi.getGrowthRate(ego))
				&& Medic.GetQueenCountAt(location) >= 2) {
			Location colonyTarget = Cartographer.getTargetForSettler(ego, b, MAX_DISTANCE_TO_NEARBY_SOURCE_TO_COLONIZE,
					Cartographer.MAX_SETTLERS_AND_QUEENS_TO_ADD_SETTLER);
			if (colonyTarget != null)
			{
				Medic.UnregisterQueenAt(location);

				ego.caste = new Settler(colonyTarget);
				return ego.caste.makeTurn(ego, b);
			}
		}

		// Eats an amount equal to 10% of mass.
		return new Event (EventKind.ACTION_EAT, ego.M * 0.1F);
	}

	public void
	funeral (BeingA ego, BeingInterface b) {
	}
}
