// Stand-in of the game that loads beings, not the real game: it plays a map file with plain rules
// so that a being can be run and tested here. Its main is the project's start.
package quametix.bi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Map file, one entry a line ('#' starts a comment):
 * <pre>
 * size WIDTH HEIGHT                   at most 140 x 120
 * turns N
 * source X Y ENERGY GROWTH            energy on a cell and its growth per turn
 * scatter COUNT SEED ENERGY GROWTH    COUNT sources at random cells, each with up to ENERGY and GROWTH
 * player CLASS X Y ENERGY             a being class to load by name, its start cell and energy
 * </pre>
 */
public class Game implements BeingInterface
{
    private static class Body
    {
        Being being;
        int id;
        String owner;
        float M, S, energy;
        Location location;
    }

    private int width, height, turns, turn, nextId;
    private float[][] energy, growth;
    private final List<String[]> players = new ArrayList<>();
    private final List<String> owners = new ArrayList<>();
    private final List<Body> bodies = new ArrayList<>();
    private final Map<Being, Body> bodyOf = new IdentityHashMap<>();
    private final Map<Integer, Body> bodyById = new HashMap<>();
    private final Map<Location, List<Body>> bodiesAt = new HashMap<>();
    public final List<String> log = new ArrayList<>();

    public static void main(String[] args) throws Exception
    {
        new Game(Files.readAllLines(Path.of(args[0]))).play();
    }

    public Game(List<String> map)
    {
        for (String line : map)
        {
            String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
            switch (w[0])
            {
                case "":
                    break;
                case "size":
                    width = Integer.parseInt(w[1]);
                    height = Integer.parseInt(w[2]);
                    if (width > 140 || height > 120)
                        throw new IllegalArgumentException("map larger than 140 x 120: " + line);
                    energy = new float[width][height];
                    growth = new float[width][height];
                    break;
                case "turns":
                    turns = Integer.parseInt(w[1]);
                    break;
                case "source":
                    energy[Integer.parseInt(w[1])][Integer.parseInt(w[2])] = Float.parseFloat(w[3]);
                    growth[Integer.parseInt(w[1])][Integer.parseInt(w[2])] = Float.parseFloat(w[4]);
                    break;
                case "scatter":
                    Random random = new Random(Long.parseLong(w[2]));
                    for (int i = 0; i < Integer.parseInt(w[1]); i++)
                    {
                        int x = random.nextInt(width), y = random.nextInt(height);
                        energy[x][y] = random.nextFloat() * Float.parseFloat(w[3]);
                        growth[x][y] = random.nextFloat() * Float.parseFloat(w[4]);
                    }
                    break;
                case "player":
                    players.add(w);
                    break;
                default:
                    throw new IllegalArgumentException("unknown map line: " + line);
            }
        }
    }

    public void play() throws Exception
    {
        start();
        while (turn < turns)
            playTurn();
        Map<String, Integer> left = new LinkedHashMap<>();
        for (String owner : owners)
            left.put(owner, 0);
        for (Body body : bodies)
            left.merge(body.owner, 1, Integer::sum);
        for (Map.Entry<String, Integer> e : left.entrySet())
            print("Game over: " + e.getKey() + " has " + e.getValue() + " beings left");
    }

    /** Loads each player's class, calls reinit once per class and places its first being. */
    public void start() throws Exception
    {
        Constants.setSize(width, height);
        GameKind kind = players.size() == 1 ? GameKind.SINGLE : GameKind.MULTIPLAYER;
        List<Class<?>> reinited = new ArrayList<>();
        for (String[] player : players)
        {
            Being being = (Being)Class.forName(player[1]).getDeclaredConstructor().newInstance();
            print("Loaded " + being.getName() + " of " + being.getOwnerName());
            owners.add(being.getOwnerName());
            if (!reinited.contains(being.getClass()))
            {
                being.reinit(new UserGameInfo(kind, turns));
                reinited.add(being.getClass());
            }
            BeingParams params = being.getParams();
            place(being, params, new Location(Integer.parseInt(player[2]), Integer.parseInt(player[3])),
                    Float.parseFloat(player[4]));
        }
    }

    public void playTurn()
    {
        for (Body body : new ArrayList<>(bodies))
        {
            if (body.energy <= 0)
                continue;
            Event event;
            try
            {
                event = body.being.makeTurn(this);
            }
            catch (Exception e)
            {
                log(body.being, "exception in makeTurn: " + e);
                event = null;
            }
            apply(body, event);
        }
        for (Body body : new ArrayList<>(bodies))
        {
            if (body.energy <= 0)
            {
                body.being.processEvent(this, new Event(EventKind.BEING_DEAD, null));
                bodies.remove(body);
                bodyOf.remove(body.being);
                bodyById.remove(body.id);
                bodiesAt.get(body.location).remove(body);
            }
        }
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                energy[x][y] += growth[x][y];
        turn++;
    }

    private void place(Being being, BeingParams params, Location location, float startEnergy)
    {
        Body body = new Body();
        body.being = being;
        body.id = ++nextId;
        body.owner = being.getOwnerName();
        body.M = params.M;
        body.S = params.S;
        body.energy = Math.min(startEnergy, params.M);
        body.location = wrap(location.getX(), location.getY());
        bodies.add(body);
        bodyOf.put(being, body);
        bodyById.put(body.id, body);
        bodiesAt.computeIfAbsent(body.location, l -> new ArrayList<>()).add(body);
        being.processEvent(this, new Event(EventKind.BEING_BORN, params));
    }

    private void apply(Body body, Event event)
    {
        body.energy -= (event == null ? 2 : 1) * 0.001f * (float)Math.sqrt(body.M);
        if (event == null)
            return;
        switch (event.kind())
        {
            case ACTION_MOVE_TO:
                move(body, (Location)event.param());
                break;
            case ACTION_EAT:
                float eaten = Math.min((Float)event.param(),
                        Math.min(energy[body.location.getX()][body.location.getY()], body.M - body.energy));
                energy[body.location.getX()][body.location.getY()] -= eaten;
                body.energy += eaten;
                break;
            case ACTION_BORN:
                float given = body.energy / 2;
                body.energy -= given + 0.2f * body.M;
                try
                {
                    place(body.being.getClass().getDeclaredConstructor().newInstance(),
                            (BeingParams)event.param(), body.location, given);
                }
                catch (ReflectiveOperationException e)
                {
                    throw new IllegalStateException(e);
                }
                break;
            case ACTION_GIVE:
                Body receiver = bodyById.get(event.param());
                body.energy -= event.amount();
                receiver.energy = Math.min(receiver.M, receiver.energy + event.amount());
                break;
            case ACTION_MOVE_ATTACK:
                move(body, bodyById.get(event.param()).location);
                // then attacks from the target's cell
            case ACTION_ATTACK:
                Body target = bodyById.get(event.param());
                if (target != null && target.location.equals(body.location))
                {
                    float taken = Math.max(0, Math.min(0.1f * body.M, target.energy));
                    target.energy -= taken;
                    body.energy = Math.min(body.M, body.energy + taken);
                }
                break;
            default:
                throw new IllegalArgumentException("not an action: " + event.kind());
        }
    }

    private void move(Body body, Location to)
    {
        bodiesAt.get(body.location).remove(body);
        body.location = wrap(to.getX(), to.getY());
        bodiesAt.computeIfAbsent(body.location, l -> new ArrayList<>()).add(body);
        body.energy -= 0.01f * body.S;
    }

    private Location wrap(int x, int y)
    {
        return new Location(Math.floorMod(x, width), Math.floorMod(y, height));
    }

    private void print(String line)
    {
        log.add(line);
        System.out.println(line);
    }

    public PointInfo getPointInfo(Being being)
    {
        return pointInfo(bodyOf.get(being).location);
    }

    private PointInfo pointInfo(Location l)
    {
        List<Integer> ids = new ArrayList<>();
        for (Body body : bodiesAt.getOrDefault(l, List.of()))
            ids.add(body.id);
        return new PointInfo(l, energy[l.getX()][l.getY()], growth[l.getX()][l.getY()], ids);
    }

    public float getEnergy(Being being)
    {
        return bodyOf.get(being).energy;
    }

    public int getTurnsCount()
    {
        return turn;
    }

    public Integer getId(Being being)
    {
        return bodyOf.get(being).id;
    }

    public String getOwner(Being being, Integer id)
    {
        Body body = bodyById.get(id);
        return body == null ? null : body.owner;
    }

    public List<PointInfo> getNeighbourInfo(Being being)
    {
        Location l = bodyOf.get(being).location;
        List<PointInfo> around = new ArrayList<>();
        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
                if (dx != 0 || dy != 0)
                    around.add(pointInfo(wrap(l.getX() + dx, l.getY() + dy)));
        return around;
    }

    public void log(Being being, String text)
    {
        print("turn " + turn + ", being " + bodyOf.get(being).id + ": " + text);
    }
}
