/*
 * Stand-in for the analytics service's SDK tracker: it sends nothing.
 */
package unnamed;

public class Tracker {
}
