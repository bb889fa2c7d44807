// Stand-in of the game's type, not the real game.
package quametix.bi;

public enum EventKind
{
    BEING_BORN, BEING_DEAD,
    ACTION_MOVE_TO, ACTION_EAT, ACTION_BORN, ACTION_GIVE, ACTION_ATTACK, ACTION_MOVE_ATTACK
}
