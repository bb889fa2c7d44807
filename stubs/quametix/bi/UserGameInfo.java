// Stand-in of the game's type, not the real game.
package quametix.bi;

public class UserGameInfo
{
    public final GameKind kind;
    public final int maxTurns;

    public UserGameInfo(GameKind kind, int maxTurns)
    {
        this.kind = kind;
        this.maxTurns = maxTurns;
    }
}
