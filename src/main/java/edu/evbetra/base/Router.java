package edu.evbetra.base;

/**
 * The host's table of destinations, keyed by route name (for example "ACTIVITY_MALL_COURSE").
 */
public class Router extends BaseCrudRepository<String, Forward> {
}
