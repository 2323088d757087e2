package io.papermc.paper.threadedregions.scheduler;

/**
 * Stand-in for Paper's scheduled task: a type only.
 */
public interface ScheduledTask {
}
