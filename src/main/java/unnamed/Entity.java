package unnamed;

import java.util.Vector;

/**
 * A node of the map that PathFinder searches: the search keeps its parent,
 * its cost so far and its estimate to the target on the node itself.
 */
public abstract class Entity {

   public Entity parent;
   public int cost;
   public int estimate;

   // orders the open list by cost so far plus estimate
   public final int compareTo(Object other) {
      Entity node = (Entity)other;
      // Negative when this node's cost plus estimate is lower, so it comes first in the open list.
      return (cost + estimate) - (node.cost + node.estimate);
   }

   // the cost of one step to a neighbour
   public abstract int distanceTo(Entity other);

   // the estimate of the cost to the target
   public abstract int manhattanDistance(Entity other);

   public abstract Vector getNeighbors();
}
