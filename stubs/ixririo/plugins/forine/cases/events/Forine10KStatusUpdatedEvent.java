// Replacement for the cases plug-in's event: the 10K case was turned on or off.
package ixririo.plugins.forine.cases.events;

import org.bukkit.event.Event;

public class Forine10KStatusUpdatedEvent extends Event {
}
