// Stand-in for Minecraft's NonNullList: a plain list.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This accepts null elements, unlike Minecraft's, which rejects them.
 */
public class NonNullList<E> extends ArrayList<E> {
    public NonNullList() { }
    public NonNullList(Collection<? extends E> values) { super(values); }
}
