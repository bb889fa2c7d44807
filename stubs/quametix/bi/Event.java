// Stand-in of the game's type, not the real game: an action of a being or a message to it.
// ACTION_GIVE carries the receiver's id as param and the energy as amount.
package quametix.bi;

public record Event(EventKind kind, Object param, float amount)
{
    public Event(EventKind kind, Object param)
    {
        this(kind, param, 0f);
    }
}
