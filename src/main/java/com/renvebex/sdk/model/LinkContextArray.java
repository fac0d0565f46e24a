/*
 * Holds contexts in a list whose equality is element by element and depends on order, with a hash
 * built from the IDs joined as text.
 */
package com.renvebex.sdk.model;

import java.util.ArrayList;

public class LinkContextArray extends ArrayList<LinkContext> {
    @Override
    public int hashCode() {
        // IDs 1 and 23 give "123", the same as IDs 12 and 3; that is allowed for a hash.
        StringBuilder sb = new StringBuilder();
        for (LinkContext linkContext : this)
            sb.append(linkContext.ID);
        return sb.toString().hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        // Requires the exact class, so a plain ArrayList with the same elements is never equal.
        if (getClass() != other.getClass())
            return false;
        LinkContextArray otherArray = (LinkContextArray) other;
        if (size() != otherArray.size())
            return false;
        for (int i = 0; i < size(); i++)
            if (!get(i).equals(otherArray.get(i)))
                return false;
        return true;
    }
}
