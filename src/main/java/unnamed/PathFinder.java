/*
 * Runs an A* search between Entity nodes. The open list stays ordered by Entity.compareTo and the
 * closed set is a plain Vector. Cost, estimate and parent live on the nodes themselves, so a
 * search overwrites them on every node it reaches. When the target is polled, buildPath follows
 * parent links back to the start; if the open list empties first, the result is null.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

public final class PathFinder
{
    /**
     * Walks parent links from the target, inserting each node at the front so the path runs start
     * to target. The start node, whose parent is null, is left out: start→A→B gives [A, B].
     */
    private static Vector buildPath(Entity node)
    {
        Vector path = new Stack();
        Entity current = node;
        while(current.parent != null) {
            path.insertElementAt(current, 0);
            current = current.parent;
        }

        return path;
    }

    public final Vector findPath(Entity start, Entity targets)
    {
        // open list kept sorted by Entity.compareTo
        class OpenList extends Vector {
                public final void insertSorted(Entity node)
                {
                    for(int i = 0; i < this.size(); ++i) {
                        Object other = this.elementAt(i);
                        // A node goes before the first node it compares less than or equal to, so
                        // among equal nodes the newest one is polled first.
                        if(node.compareTo(other) <= 0) {
                            this.insertElementAt(node, i);
                            return;
                        }
                    }

                    super.addElement(node);
                }

                public final Object pollFirst()
                {
                    Object first = this.elementAt(0);
                    this.removeElementAt(0);
                    return first;
                }
            }
        OpenList fringe = new OpenList();

        Vector closedSet = new Vector();
        start.cost = 0;
        start.estimate = start.manhattanDistance(targets);
        // Clearing the start's parent stops buildPath here, even if an earlier search left a
        // parent on this node.
        start.parent = null;

        fringe.insertSorted(start);

        while (!fringe.isEmpty()) {
            Entity current = (Entity)fringe.pollFirst();
            // The target is matched by identity, not by equals.
            if(current == targets) {
                return buildPath(targets);
            }

            Vector neighbors = current.getNeighbors();

            for(int i = 0; i < neighbors.size(); ++i) {
                Entity neighbor = (Entity)neighbors.elementAt(i);
                boolean inFringe = fringe.contains(neighbor);
                boolean inClosed = closedSet.contains(neighbor);
                int tentativeCost = current.cost + current.distanceTo(neighbor);

                // A neighbor is opened when it is in neither list, or reopened when this route is
                // cheaper than its stored cost. It is then taken out of whichever list held it and
                // reinserted in sorted order. For a node in neither list, a stale cost from an
                // earlier search is not consulted, because the first test already passes.
                if(!inFringe && !inClosed || tentativeCost < neighbor.cost) {
                    neighbor.parent = current;
                    neighbor.cost = tentativeCost;
                    neighbor.estimate = neighbor.manhattanDistance(targets);

                    if(inClosed) {
                        closedSet.removeElement(neighbor);
                    }

                    if(inFringe) {
                        fringe.removeElement(neighbor);
                    }
                    fringe.insertSorted(neighbor);
                }
            }

            closedSet.addElement(current);
        }

        return null;
    }
}
