// Stand-in of the game's type, not the real game.
package quametix.bi;

public enum GameKind
{
    SINGLE, MULTIPLAYER
}
