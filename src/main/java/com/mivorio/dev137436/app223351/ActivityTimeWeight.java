/*
 * Immutable value pairing an activity component with a timestamp and a float weight, built either
 * from a ComponentName or from its flattened string form. Equality and hashing cover all three
 * fields, so instances can serve as map keys or set members.
 */
package com.mivorio.dev137436.app223351;

import android.content.ComponentName;

import java.math.BigDecimal;

/**
 * Store a weight value for a specific timestamp and activity
 * name combination.
 */
public final class ActivityTimeWeight {

    public final ComponentName activity;
    public final long time;
    public final float weight;

    public ActivityTimeWeight(ComponentName newActivity, long newTime,
            float newWeight) {
		activity = newActivity;
		time = newTime;
		weight = newWeight;
    }

    /**
	 * @param activityParam a flattened component name, as parsed by
	 * {@link ComponentName#unflattenFromString(String)}.
	 * @param newTime the time of that entry.
     * @param newWeight the weight of that entry.
     */
    public ActivityTimeWeight(String activityParam,
            long newTime, float newWeight) {
		// unflattenFromString returns null for a string it cannot parse, so activity may be null,
		// and equals, hashCode and toString all accept that.
		this( ComponentName.unflattenFromString( activityParam ), newTime, newWeight );
		}

	@Override
    public boolean equals(Object obj)
    {
		boolean returnValue = true;
		if( this == obj )
		{
			returnValue = true;
		}
		else if( obj == null )
		{
			returnValue = false;
		}
		else if( getClass() != obj.getClass() )
		{
			returnValue = false;
		}
		else
		{

	    	ActivityTimeWeight other = (ActivityTimeWeight)obj;
	    	// Two null activities count as equal; returnValue stays true and the time and weight
	    	// checks still run.
	    	if( activity == null )
	    	{
	    		if( other.activity != null )
	    		{
					returnValue = false;
	    		}
	    	}
	    	else if( !activity.equals( other.activity ) )
	    	{
					returnValue = false;
	    	}
	    	if( returnValue )
	    	{
		    	if( time != other.time )
		    	{
						returnValue = false;
		    	}
		    	else if( Float.floatToIntBits(weight ) != Float.floatToIntBits(other.weight ) )
		    	{
						returnValue = false;
		    	}
	    	}
		}
    	return returnValue;
    }

	@Override
    public int hashCode() {
    	final int prime = 31;
    	int result = 1;
    	int activityHash = activity == null ? 0 : activity.hashCode();
    	// Folds the high 32 bits into the low ones, so a time of 1L<<32 hashes to 1 rather than 0.
    	int timeHash = (int)(time ^ ( time >>> 32 ));
    	result = prime * result + activityHash;
    	result = prime * result + timeHash;
    	result = prime * result + Float.floatToIntBits( weight );
    	return result;
    }

	@Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append( "; activity:" ).append( activity );
        sb.append( "; time:" ).append( time );
        // BigDecimal prints the exact binary value of the float, so 0.1f appears as
        // 0.100000001490116119384765625.
        sb.append( "; weight:" ).append( new BigDecimal( weight ) );
        sb.append( "]" );
        return sb.toString();
    }
}
