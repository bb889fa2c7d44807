// Stand-in of the game's type, not the real game: a being's mass M, speed S and its own parameter.
package quametix.bi;

public class BeingParams
{
    public float M, S;
    public Object parameter;

    public BeingParams(float M, float S, Object parameter)
    {
        this.M = M;
        this.S = S;
        this.parameter = parameter;
    }
}
