// Stand-in of the game's being interface, not the real game: only what the game calls on a being.
package quametix.bi;

public interface Being
{
    Event makeTurn(BeingInterface bi);

    String getName();

    BeingParams getParams();

    String getOwnerName();

    void reinit(UserGameInfo gameInfo);

    void processEvent(BeingInterface bi, Event event);
}
