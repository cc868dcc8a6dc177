// Stand-in for Forge's RegisterNamedRenderTypesEvent: posted at client setup; the mod registers no named types.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/**
 * It has no register method here, unlike Forge's event.
 */
public class RegisterNamedRenderTypesEvent extends Event { }
