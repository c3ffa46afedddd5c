/*
 * A key that pairs a UUID with a label. Two keys are equal only when the other object's class is
 * exactly UuidKey and both fields match. hashCode combines the same two fields to stay consistent
 * with equals, and a null field throws in either method.
 */
package com.branolio.data;

import java.util.UUID;

class UuidKey
{
    private UUID uuid;
    private String label;

    public UuidKey( UUID uuid, String label )
    {
        this.uuid = uuid;
        this.label = label;
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( null != obj && obj.getClass() == UuidKey.class )
        {
            UuidKey other = (UuidKey) obj;
            return uuid.equals( other.uuid ) && label.equals( other.label );
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        int seed = 7, multiplier = 31;
        return multiplier * ( multiplier * seed + uuid.hashCode() ) + label.hashCode();
    }
}
