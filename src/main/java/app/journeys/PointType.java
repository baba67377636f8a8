/*
 * Declaration order sets the ordinals: the step kinds are 0 to 2, and __fixed__ is 3.
 */
package app.journeys;

/**
 * Kind of a stored journey point: the stops of the route, and the fixed points (type 3) that
 * trace its line.
 */
public enum PointType {
    __step_start__,
    __step_stop__,
    __step_end__,
    __fixed__
}
