package quametix.beings.griff;

import static org.junit.jupiter.api.Assertions.*;
import static quametix.beings.griff.JobsTest.BEING_A;
import static quametix.beings.griff.JobsTest.being;
import static quametix.beings.griff.JobsTest.play;

import java.util.List;

import org.junit.jupiter.api.Test;

import quametix.bi.EventKind;
import quametix.bi.Game;
import quametix.bi.Location;
import quametix.bi.PointInfo;

/**
 * The rules the jobs rest on, each group on the state a game started through reinit leaves.
 */
public class RulesTest
{
    static Location at(int x, int y)
    {
        return new Location(x, y);
    }

    @Test
    void helperStepsDistancesAndWrapping() throws Exception
    {
        play(0, "size 140 120");

        Step step = Helper.getNextStep(at(10, 10), at(15, 11));
        assertEquals(2, step.Dx);
        assertEquals(1, step.Dy);
        step = Helper.getNextStep(at(10, 10), at(10, 4));
        assertEquals(0, step.Dx);
        assertEquals(-2, step.Dy);
        // Across the edges, the shorter way round.
        step = Helper.getNextStep(at(139, 119), at(1, 0));
        assertEquals(2, step.Dx);
        assertEquals(1, step.Dy);
        assertEquals(at(1, 0), Helper.getNewLocation(at(139, 119), step));
        step = Helper.getNextStep(at(1, 0), at(139, 119));
        assertEquals(-2, step.Dx);
        assertEquals(-1, step.Dy);

        assertEquals(0, Helper.getDistanceInSteps(at(7, 7), at(7, 7)));
        assertEquals(3, Helper.getDistanceInSteps(at(0, 0), at(5, 2)));
        assertEquals(3, Helper.getDistanceInSteps(at(5, 2), at(0, 0)));
        assertEquals(at(139, 119), Helper.getReducedLocation(at(-1, -1)));
        assertEquals(at(0, 5), Helper.getReducedLocation(at(140, 125)));
    }

    @Test
    void unexploredStripNearestPointAndExploring() throws Exception
    {
        play(0, "size 22 20", "turns 100", BEING_A + "10 10 1");
        // Route 0 runs (0, 0), (2, 2) ... (20, 20), which wraps to (20, 0).
        UnexploredStrip strip = new UnexploredStrip(0);
        assertEquals(at(4, 4), strip.GetNearestPointOfStrip(at(4, 4)));
        assertEquals(at(4, 4), strip.GetNearestPointOfStrip(at(5, 5)));
        assertEquals(at(4, 4), strip.GetNearestPointOfStrip(at(3, 4)));
        assertEquals(at(20, 0), strip.GetNearestPointOfStrip(at(21, 1)));
        assertEquals(1, strip.TurnsToReachFrom(at(5, 5)));

        assertNull(strip.ExploreAt(at(5, 4), 3), "only from a point of the strip");
        assertEquals(at(2, 2), strip.ExploreAt(at(0, 0), 3));
        assertEquals(at(2, 2), strip.GetNearestPointOfStrip(at(0, 0)));
        assertEquals(at(18, 18), strip.ExploreAt(at(20, 0), 3));

        // From the middle, the part behind goes back to the Cartographer as a strip of its own.
        assertEquals(at(10, 10), strip.ExploreAt(at(8, 8), 3));
        assertEquals(at(10, 10), strip.GetNearestPointOfStrip(at(6, 6)));
        assertEquals(at(6, 6), Cartographer.GetNearestStrip(at(6, 6), 3).GetNearestPointOfStrip(at(6, 6)));
        assertFalse(strip.explored);

        UnexploredStrip point = new UnexploredStrip(-1, at(0, 3), at(0, 3));
        assertNull(point.ExploreAt(at(0, 3), 3));
        assertTrue(point.explored);
    }

    @Test
    void medicQueenRegistryAndItsLimit()
    {
        Medic.init();
        Location site = at(3, 3);
        for (int i = 0; i < 5; i++)
            assertTrue(Medic.RegisterQueenAt(site, 5));
        assertFalse(Medic.RegisterQueenAt(site, 5));
        assertEquals(5, Medic.GetQueenCountAt(site));
        assertTrue(Medic.RegisterQueenAt(site));
        assertEquals(6, Medic.GetQueenCountAt(site));

        for (int i = 0; i < 6; i++)
            Medic.UnregisterQueenAt(site);
        Medic.UnregisterQueenAt(site);
        assertEquals(0, Medic.GetQueenCountAt(site));
        assertTrue(Medic.RegisterQueenAt(site, 1));
    }

    @Test
    void cartographerStripChoiceAndReservations() throws Exception
    {
        play(0, "size 22 20", "turns 100", BEING_A + "10 10 1");

        assertEquals(at(4, 4), Cartographer.GetNearestStrip(at(4, 4), 5).GetNearestPointOfStrip(at(4, 4)));
        // Within a turn a strip goes only to a caller closer than the last one it went to.
        assertNotEquals(at(4, 4), Cartographer.GetNearestStrip(at(5, 5), 5).GetNearestPointOfStrip(at(5, 5)));
        assertEquals(at(4, 4), Cartographer.GetNearestStrip(at(5, 5), 6).GetNearestPointOfStrip(at(5, 5)));

        // A strip whose nearest point is reserved for this turn or later is passed over.
        Cartographer.ReserveLocation(at(4, 4), 7);
        assertNotEquals(at(4, 4), Cartographer.GetNearestStrip(at(4, 4), 7).GetNearestPointOfStrip(at(4, 4)));
        assertEquals(at(4, 4), Cartographer.GetNearestStrip(at(4, 4), 8).GetNearestPointOfStrip(at(4, 4)));
    }

    @Test
    void cartographerBestSources() throws Exception
    {
        // The explorer born at turn 0 sees both sources, in quadrant (2, 1), at turn 1.
        play(2, "size 140 120", "turns 200", "source 70 59 1 0.3", "source 71 61 1 0.2", BEING_A + "70 60 9");

        assertEquals(at(71, 61), Cartographer.getNearestBestSource(at(73, 63)));
        // All best sources over 10 away: the best growth in the caller's quadrant, if any.
        assertEquals(at(70, 59), Cartographer.getNearestBestSource(at(100, 60)));
        assertNull(Cartographer.getNearestBestSource(at(10, 10)));
    }

    @Test
    void cartographerSettlerTargetAndItsLimits() throws Exception
    {
        Game game = play(2, "size 22 20", "turns 100", "source 10 10 2 0.1", "source 11 11 1 0.1", BEING_A + "10 10 9");
        BeingA queen = being(1);

        // Its own cell is nearest, with one queen on it.
        assertEquals(at(10, 10), Cartographer.getTargetForSettler(queen, game, 1, 2));
        // Now a queen and a settler: full. (11, 11) is 1 away, not below 1.
        assertNull(Cartographer.getTargetForSettler(queen, game, 1, 2));
        assertEquals(at(11, 11), Cartographer.getTargetForSettler(queen, game, 2, 2));
        assertEquals(at(10, 10), Cartographer.getTargetForSettler(queen, game, 2, Integer.MAX_VALUE));
    }

    @Test
    void breederEatEventSharesACell() throws Exception
    {
        play(0, "size 22 20", "turns 100", BEING_A + "10 10 1");
        PointInfo cell = new PointInfo(at(3, 3), 1.5f, 0f, List.of());
        BeingA first = new BeingA(), second = new BeingA(), third = new BeingA();
        for (BeingA breeder : List.of(first, second, third))
        {
            breeder.M = 10f;
            breeder.caste = new Breeder();
            ((Breeder)breeder.caste).setVirtualE(0f);
        }

        // At most 0.1 M each, of what the others have not claimed this turn.
        assertEquals(EventKind.ACTION_EAT, Breeder.getEatEvent(cell, first, 7).kind());
        assertEquals(1f, ((Breeder)first.caste).virtualE, 1e-6);
        assertEquals(0.5f, (Float)Breeder.getEatEvent(cell, second, 7).param(), 1e-6);
        assertEquals(0.5f, ((Breeder)second.caste).virtualE, 1e-6);
        assertNull(Breeder.getEatEvent(cell, third, 7));
        // Claims of an earlier turn count as nothing.
        assertEquals(1f, (Float)Breeder.getEatEvent(cell, third, 8).param(), 1e-6);
    }
}
