/*
 * Per-turn behaviour that a being delegates to, plus a hook for when it dies.
 */
package quametix.beings.griff;

import quametix.bi.BeingInterface;
import quametix.bi.Event;

public interface Caste 
{
    Event makeTurn(BeingA a, BeingInterface bi);
    
    public void funeral(BeingA a, BeingInterface bi);
}
