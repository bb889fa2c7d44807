/*
 * Tests that run BeingA through the Game stub on small maps written as map lines: play builds a
 * Game and calls start, which loads each player class, calls reinit and places its first being,
 * and then plays the given number of turns. Assertions read the Game's log, energies and
 * locations, along with the static state that BeingA's castes share, such as BeingA.allBeings,
 * Cartographer, Medic and Explorer's counters. That state is static, so each test counts on
 * start's reinit call to reset it; reinitStartsASecondGameAsTheFirst checks this by comparing two
 * full games. Energies are traced through the stub's rules: an upkeep of 0.001 × √M each turn,
 * doubled for a null event, a move cost of 0.01 × S, and an attack that takes up to 0.1 M from a
 * being on the same cell.
 */
package quametix.beings.griff;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import quametix.bi.Being;
import quametix.bi.BeingInterface;
import quametix.bi.BeingParams;
import quametix.bi.Event;
import quametix.bi.Game;
import quametix.bi.Location;
import quametix.bi.UserGameInfo;

/**
 * One test a job of shared/jobs.md, each through the stand-in game driving BeingA from a map.
 */
public class JobsTest
{
    /**
     * The class name follows "player", and the trailing space lets a test append "X Y ENERGY" to
     * finish the line; Game.start loads the class by this name through reflection.
     */
    static final String BEING_A = "player quametix.beings.griff.BeingA ";

    /** Starts a game on the map, as the start does, and plays the given number of turns. */
    static Game play(int turns, String... map) throws Exception
    {
        // The Game constructor only parses the map, and start then loads and places the players,
        // so with turns 0 the game comes back right after start, before any turn.
        Game game = new Game(List.of(map));
        game.start();
        for (int i = 0; i < turns; i++)
            game.playTurn();
        return game;
    }

    /** Being 1 sits on energy without growth; at turn 160 the best source it knows is (4, 8). */
    static final String[] FINAL_BREEDING_MAP = { "size 22 20", "turns 200", "source 5 5 30 0", "source 4 8 1 0.9",
            BEING_A + "5 5 9" };

    /** Sources at random cells; by turn 188 the beings have ids above 127. */
    static final String[] SCATTERED_MAP = { "size 42 40", "turns 200", "scatter 60 3 5 1.0", BEING_A + "20 20 9" };

    /**
     * Matches by substring anywhere in a log line, so a test can check that a message was logged
     * once, several times or never.
     */
    static long count(Game game, String text)
    {
        return game.log.stream().filter(line -> line.contains(text)).count();
    }

    static BeingA being(int id)
    {
        // Game hands out ids from 1 in order of placement, so being(1) is the first player's being
        // and higher ids follow in birth order.
        return BeingA.allBeings.get(id);
    }

    static List<BeingA> inCaste(Class<? extends Caste> caste)
    {
        // isInstance also counts subclasses of the caste; the list is a snapshot of allBeings, so
        // take it again after each turn.
        return BeingA.allBeings.values().stream().filter(b -> caste.isInstance(b.caste)).toList();
    }

    /** A being of another owner that stays put, standing for an enemy. */
    public static class Enemy implements Being
    {
        /**
         * A null event makes the Game charge this being double upkeep, 2 × 0.001 × √M, and nothing
         * else.
         */
        public Event makeTurn(BeingInterface bi)
        {
            return null;
        }

        public String getName()
        {
            return "Enemy";
        }

        /**
         * M 10 caps the start energy given on the player line, since Game places a being with
         * min(start energy, M).
         */
        public BeingParams getParams()
        {
            return new BeingParams(10f, 2f, null);
        }

        /**
         * An owner other than Griff lets getOwner tell the two apart, and a second player line
         * makes start pass a multiplayer game kind to reinit.
         */
        public String getOwnerName()
        {
            return "Enemy";
        }

        public void reinit(UserGameInfo gameInfo)
        {
        }

        public void processEvent(BeingInterface bi, Event event)
        {
        }
    }

    @Test
    void startLoadsBeingAAsAQueenThatEatsAndBreeds() throws Exception
    {
        // The queen starts with min(7, 10) = 7 energy on a source of 10 that does not grow.
        Game game = play(1, "size 20 20", "turns 50", "source 5 5 10 0", BEING_A + "5 5 7");
        BeingA queen = being(1);

        assertTrue(game.log.contains("Loaded Being A of Griff"));
        assertEquals(10f, queen.M);
        assertEquals(2f, queen.S);
        assertEquals(new Location(5, 5), Cartographer.startingPoint);
        assertEquals(1, Medic.GetQueenCountAt(new Location(5, 5)));
        // The cell went from 10 to 9, so the queen ate 1 in its first turn.
        assertEquals(9f, game.getPointInfo(queen).getCount(queen), 1e-4);
        // 7 plus the 1 eaten, less one upkeep of 0.001 × √10 ≈ 0.00316; a single upkeep shows that
        // makeTurn returned an event, since a null one costs double.
        assertEquals(7f + 1f - 0.001f * (float)Math.sqrt(10), game.getEnergy(queen), 1e-4);

        // After two more turns the queen has bred one child, id 2, and is still a Queen.
        game.playTurn();
        game.playTurn();
        assertEquals(2, BeingA.allBeings.size());
        assertTrue(being(1).caste instanceof Queen);
        assertTrue(being(2).caste instanceof Explorer);
    }

    @Test
    void bestSourcesKeepTheFourHighestGrowthsThatExplorersFind() throws Exception
    {
        // The explorer born at (10, 10) sees the four sources around it first, and (13, 13)
        // one move later.
        play(3, "size 20 20", "turns 50", "source 9 9 1 0.9", "source 11 9 1 0.8", "source 9 11 1 0.7",
                "source 11 11 1 0.6", "source 13 13 1 0.1", BEING_A + "10 10 9");

        // All five sources are known, but the best sources total only the four highest growths,
        // 3.0, leaving out the 0.1 at (13, 13).
        assertEquals(5, Cartographer.GetEnergySourcesCount());
        assertEquals(0.9f + 0.8f + 0.7f + 0.6f, Cartographer.getBestSourcesTotalGrowth(), 1e-5);
    }

    @Test
    void reinitStartsASecondGameAsTheFirst() throws Exception
    {
        // Both games scatter their sources with the same seed, so their maps match; equal logs
        // then show that the second start's reinit cleared what the first game left in BeingA's
        // static state.
        Game first = new Game(List.of(SCATTERED_MAP));
        first.play();
        Game second = new Game(List.of(SCATTERED_MAP));
        second.play();

        assertTrue(count(first, "Coverage: 10%") > 0);
        assertTrue(count(first, "Energy sources known") > 0);
        assertEquals(first.log, second.log);
    }

    @Test
    void queenBreedsQueensAtAGoldenSiteThenExplorersThenSettlers() throws Exception
    {
        // Source (5, 5) holds 50 and grows 0.6 a turn, so the queen fills the site with queens
        // before breeding an Explorer as being 4.
        Game game = play(8, "size 20 20", "turns 100", "source 5 5 50 0.6", "source 6 6 1 0.2", BEING_A + "5 5 9");

        assertTrue(being(2).caste instanceof Queen);
        assertTrue(being(3).caste instanceof Queen);
        assertTrue(being(4).caste instanceof Explorer);
        assertEquals(Queen.QUEENS_AT_GOLDEN_SITE, Medic.GetQueenCountAt(new Location(5, 5)));

        // With the explorer count at its limit, the next child, being 5, is a Settler bound for
        // the other known source.
        Explorer.explorerCount.set(Queen.MAX_EXPLORERS);
        while (BeingA.allBeings.size() < 5)
            game.playTurn();
        assertTrue(being(5).caste instanceof Settler);
        assertEquals(new Location(6, 6), ((Settler)being(5).caste).settlement);
        assertEquals(12f, being(5).M, 1e-5);
    }

    @Test
    void queenAttacksAnEnemyOnItsCellThenMoveAttacksOneNextToItAndWalksHome() throws Exception
    {
        // 1.9 is above 0.1875 M, below 0.225 M.
        String enemy = "player " + Enemy.class.getName();
        Game game = play(1, "size 22 20", "turns 100", "source 5 5 0.1 0", BEING_A + "5 5 1.9", enemy + " 5 5 0.3",
                enemy + " 6 6 5");
        BeingA queen = being(1);
        float upkeep = 0.001f * (float)Math.sqrt(10);

        // Turn 0: enemy 2, with 0.3, shares the queen's cell, and the attack takes min(0.1 × 10,
        // 0.3) = 0.3. That leaves the enemy at 0, so Game skips its turn and removes it at the end
        // of the turn, and getOwner then finds no owner for id 2.
        assertTrue(game.log.contains("turn 0, being 1: Attacking 2"));
        assertEquals(1.9f + 0.3f - upkeep, game.getEnergy(queen), 1e-4);
        assertNull(game.getOwner(queen, 2));

        // Below 0.225 M it eats the 0.1 on its cell instead.
        game.playTurn();
        // Going into turn 1 the queen holds 2.2 − 0.00316 ≈ 2.197, under 0.225 × 10 = 2.25, so no
        // Move-Attacking is logged.
        assertEquals(0, count(game, "Move-Attacking"));
        game.playTurn();
        // Going into turn 2 it holds about 2.294 after eating the 0.1, enough to move onto enemy 3
        // at (6, 6) and attack it there.
        assertTrue(game.log.contains("turn 2, being 1: Move-Attacking 3"));
        // 2.2 plus the 0.1 eaten plus min(1, 5) taken from enemy 3, less the move cost 0.01 × S =
        // 0.02 and one upkeep for each of the three turns with an event.
        assertEquals(2.2f + 0.1f + 1f - 0.02f - 3 * upkeep, game.getEnergy(queen), 1e-4);
        assertEquals(new Location(6, 6), game.getPointInfo(queen).getLocation());
        assertTrue(queen.caste instanceof Settler);
        // Leaving as a Settler took the queen off the Medic registry at (5, 5).
        assertEquals(0, Medic.GetQueenCountAt(new Location(5, 5)));

        game.playTurn();
        assertEquals(new Location(5, 5), game.getPointInfo(queen).getLocation());
        // Home again, the Settler is a Queen that attacks in the same turn.
        game.playTurn();
        assertTrue(game.log.contains("turn 4, being 1: Move-Attacking 3"));
    }

    @Test
    void queenLeavesACrowdedSiteForANearbySource() throws Exception
    {
        // The explorer that being 1 breeds at turn 0 sees (4, 8) at turn 2.
        Game game = play(3, "size 22 20", "turns 100", "source 5 5 4 0.1", "source 4 8 1 0.2", BEING_A + "5 5 9",
                BEING_A + "5 5 3");
        assertEquals(2, Medic.GetQueenCountAt(new Location(5, 5)));

        // On the fourth turn being 1, not being 2, leaves for (4, 8), the source the explorer saw,
        // and the count at (5, 5) drops to 1.
        game.playTurn();
        assertTrue(being(1).caste instanceof Settler);
        assertEquals(new Location(4, 8), ((Settler)being(1).caste).settlement);
        assertTrue(being(2).caste instanceof Queen);
        assertEquals(1, Medic.GetQueenCountAt(new Location(5, 5)));

        // Across the edge, (41, 6) is one step from (0, 5).
        play(3, "size 42 40", "turns 100", "source 0 5 4 0.1", "source 41 6 1 0.2", BEING_A + "0 5 9", BEING_A + "0 5 3");
        assertTrue(being(1).caste instanceof Settler);
        assertEquals(new Location(41, 6), ((Settler)being(1).caste).settlement);
    }

    @Test
    void explorersCoverTheWholeMapAndRecordEverySource() throws Exception
    {
        // 140 × 120 is the largest map the Game accepts; three rich sources sit at the centre and
        // four small ones near the corners.
        Game game = play(0, "size 140 120", "turns 200", "source 70 60 10 1", "source 71 60 10 1",
                "source 70 61 10 1", "source 3 3 1 0.01", "source 130 10 1 0.01", "source 20 110 1 0.01",
                "source 135 115 1 0.01", BEING_A + "70 60 9");
        // Plays until full coverage is logged, bounded by the 200 turns the map allows.
        while (count(game, "Full coverage at turn") == 0 && game.getTurnsCount() < 200)
            game.playTurn();

        for (int percent = 10; percent <= 100; percent += 10)
            assertEquals(1, count(game, "Coverage: " + percent + "% at turn"));
        assertEquals(1, count(game, "Full coverage at turn"));
        assertEquals(7, Cartographer.GetEnergySourcesCount());
    }

    @Test
    void explorerSettlesNextToARichSource() throws Exception
    {
        // The explorer reaches its strip at (3, 7), beside the source.
        play(4, "size 22 20", "turns 100", "source 4 8 20 0.1", BEING_A + "5 5 9");

        assertTrue(being(2).caste instanceof Queen);
        assertEquals(1, Medic.GetQueenCountAt(new Location(4, 8)));
        assertEquals(0, Explorer.explorerCount.get());
    }

    @Test
    void explorerWithTheMapCoveredSettlesAndWalksTwoCellsATurn() throws Exception
    {
        // One faint source on 22 × 20 = 440 cells; being 2 is the Explorer bred in turn 0.
        Game game = play(1, "size 22 20", "turns 300", "source 15 12 1 0.01", BEING_A + "5 5 9");
        BeingA explorer = being(2);
        List<Location> path = new ArrayList<>();
        // Each pass keeps only the cell from before the turn, so when the loop ends, path holds
        // the cell where the Explorer became a Settler; the 200-turn bound ends the loop if it
        // never does.
        while (explorer.caste instanceof Explorer && game.getTurnsCount() < 200)
        {
            path = new ArrayList<>(List.of(game.getPointInfo(explorer).getLocation()));
            game.playTurn();
        }
        // More than 0.8 × 440 = 352 cells were covered when it settled.
        assertTrue(Explorer.coveredCount.get() > 0.8f * 22 * 20);
        assertEquals(new Location(15, 12), ((Settler)explorer.caste).settlement);
        assertEquals(0, Explorer.explorerCount.get());

        // The Settler moves in the turn it is made, across the left edge.
        while (!game.getPointInfo(explorer).getLocation().equals(new Location(15, 12)))
        {
            path.add(game.getPointInfo(explorer).getLocation());
            game.playTurn();
        }
        // From (1, 5) the first step is −2 in x, wrapping to 21, and +2 in y; each later step is
        // (−2, +2) and the last is (−2, +1), so no turn moves it more than two cells either way.
        assertEquals(List.of(new Location(1, 5), new Location(21, 7), new Location(19, 9), new Location(17, 11)),
                path);
        // One turn on its settlement turns it into a Queen that eats and registers there.
        float energy = game.getEnergy(explorer);
        game.playTurn();
        assertTrue(explorer.caste instanceof Queen);
        assertTrue(game.getEnergy(explorer) > energy, "the Queen eats on the turn it arrives");
        assertEquals(1, Medic.GetQueenCountAt(new Location(15, 12)));
    }

    @Test
    void queenLeavesForTheBestSourceToBecomeABreeder12TurnsBeforeTheEnd() throws Exception
    {
        // After 186 turns the queen still sits on (5, 5), whose 30 does not grow.
        Game game = play(186, FINAL_BREEDING_MAP);
        BeingA queen = being(1);
        assertTrue(queen.caste instanceof Queen);

        // It leaves at turn 200 - 12 - 2, 2 being its distance to (4, 8).
        game.playTurn();
        assertTrue(queen.caste instanceof Settler);
        // The Settler needs two more turns to reach (4, 8), where it is a Breeder.
        game.playTurn();
        game.playTurn();
        assertTrue(queen.caste instanceof Breeder);
        assertEquals(new Location(4, 8), game.getPointInfo(queen).getLocation());

        // With no source that grows known, it goes on as a Queen and asks again each turn.
        game = play(170, "size 22 20", "turns 200", "source 5 5 30 0", BEING_A + "5 5 9");
        // Game logs any exception from makeTurn as "exception in makeTurn", so a zero count shows
        // that the queen's turns ran without throwing while no growing source was known.
        assertEquals(0, count(game, "exception"));
        assertTrue(being(1).caste instanceof Queen);

        // Not in a game of several owners.
        List<String> map = new ArrayList<>(List.of(FINAL_BREEDING_MAP));
        // The Enemy's line makes two players, so start passes a multiplayer kind to reinit.
        map.add("player " + Enemy.class.getName() + " 15 15 5");
        play(189, map.toArray(new String[0]));
        assertTrue(being(1).caste instanceof Queen);
    }

    @Test
    void breedersBreedAndHandTheirSurplusToOtherBreeders() throws Exception
    {
        // Four turns past the queen's departure at turn 186.
        Game game = play(190, FINAL_BREEDING_MAP);

        // Children of Breeders have 1.2 M and are Breeders too.
        List<BeingA> children = BeingA.allBeings.values().stream().filter(b -> b.M == 12f).toList();
        assertFalse(children.isEmpty());
        assertTrue(children.stream().allMatch(b -> b.caste instanceof Breeder || b.caste instanceof MossGatherer));
        // Those that gave keep their reserve, 0.15 M, and the upkeep of the turns left.
        List<BeingA> givers = inCaste(MossGatherer.class);
        assertFalse(givers.isEmpty());
        for (BeingA giver : givers)
            assertEquals(0.15f * giver.M, game.getEnergy(giver), 0.05f);

        // Being 5 has 1.48 at turn 188, below its needs of 1.54, so it eats instead of giving.
        play(189, "size 22 20", "turns 200", "source 5 5 30 1", "source 4 8 1 0.9", BEING_A + "5 5 9");
        assertTrue(being(5).caste instanceof Breeder);

        // Ids above 127 are told apart by value, so no Breeder gives to itself.
        game = play(189, SCATTERED_MAP);
        // Any exception from makeTurn on the scattered map would be logged, and none is.
        assertEquals(0, count(game, "exception"));
    }

    @Test
    void mossGatherersStayPutAndOneLogsTheStatisticsAtTurn199() throws Exception
    {
        // One turn is left; places records where each MossGatherer stood before it.
        Game game = play(199, FINAL_BREEDING_MAP);
        Function<BeingA, Location> place = b -> game.getPointInfo(b).getLocation();
        long gatherers = inCaste(MossGatherer.class).size();
        List<Location> places = inCaste(MossGatherer.class).stream().map(place).toList();
        game.playTurn();

        // The same cells in the same order after the last turn, so no MossGatherer moved.
        assertEquals(places, inCaste(MossGatherer.class).stream().map(place).toList());
        // Being 1 logs each loss cause exactly once, at turn 199.
        for (String cause : List.of("mass costs", "movement", "attack", "birth", "starving", "enemy attacks"))
            assertEquals(1, count(game, "turn 199, being 1: Energy lost to " + cause + ":"));
        assertTrue(game.log.contains("turn 199, being 1: Energy sources known:         2"));
        assertTrue(game.log.contains("turn 199, being 1: Best 4 sources energy growth: 0.9"));
        assertEquals(1, count(game, "Energy left undistibuted:"));
        // The count per caste matches the MossGatherers counted before the last turn.
        assertTrue(game.log.contains("turn 199, being 1: class quametix.beings.griff.MossGatherer count:" + gatherers));
    }

    @Test
    void deathAddsTheEnergyLeftToStarvingLossesAndRemovesTheBeing() throws Exception
    {
        // A start energy of 0.002 with M 10 is less than one upkeep, 0.001 × √10 ≈ 0.00316.
        play(1, "size 22 20", "turns 10", BEING_A + "5 5 0.002");

        // Game sends BEING_DEAD to each being whose energy fell to 0 or below and then drops it,
        // after which allBeings is empty.
        assertTrue(BeingA.allBeings.isEmpty());
        // The loss asserted, about −0.00116, is the energy left after one upkeep, already below
        // zero.
        assertEquals(0.002f - 0.001f * (float)Math.sqrt(10), Medic.getEnergyLostToStarving(), 1e-6);
    }
}
