package quametix.beings.griff;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import quametix.bi.Game;
import quametix.bi.Location;

/**
 * One test a job of shared/jobs.md, each through the stand-in game driving BeingA from a map.
 */
public class JobsTest
{
    static final String BEING_A = "player quametix.beings.griff.BeingA ";

    /** Starts a game on the map, as the start does, and plays the given number of turns. */
    static Game play(int turns, String... map) throws Exception
    {
        Game game = new Game(List.of(map));
        game.start();
        for (int i = 0; i < turns; i++)
            game.playTurn();
        return game;
    }

    static BeingA being(int id)
    {
        return BeingA.allBeings.get(id);
    }

    @Test
    void startLoadsBeingAAsAQueenThatEatsAndBreeds() throws Exception
    {
        Game game = play(1, "size 20 20", "turns 50", "source 5 5 10 0", BEING_A + "5 5 7");
        BeingA queen = being(1);

        assertTrue(game.log.contains("Loaded Being A of Griff"));
        assertEquals(10f, queen.M);
        assertEquals(2f, queen.S);
        assertEquals(new Location(5, 5), Cartographer.startingPoint);
        assertEquals(1, Medic.GetQueenCountAt(new Location(5, 5)));
        assertEquals(9f, game.getPointInfo(queen).getCount(queen), 1e-4);
        assertEquals(7f + 1f - 0.001f * (float)Math.sqrt(10), game.getEnergy(queen), 1e-4);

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

        assertEquals(5, Cartographer.GetEnergySourcesCount());
        assertEquals(0.9f + 0.8f + 0.7f + 0.6f, Cartographer.getBestSourcesTotalGrowth(), 1e-5);
    }

    @Test
    void reinitStartsASecondGameAsTheFirst() throws Exception
    {
        String[] map = { "size 42 40", "turns 200", "scatter 60 7 5 1.0", BEING_A + "20 20 9" };
        Game first = new Game(List.of(map));
        first.play();
        Game second = new Game(List.of(map));
        second.play();

        assertTrue(first.log.stream().anyMatch(line -> line.contains("Coverage: 10%")));
        assertTrue(first.log.stream().anyMatch(line -> line.contains("Energy sources known")));
        assertEquals(first.log, second.log);
    }
}
