/* Stand-in for Folia's ScheduledTask: the handle a scheduled task is given. */
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {}
