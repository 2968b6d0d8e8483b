package bu.science.geography;

/**
 * The four compass directions, and NULL where none is known.
 */
public enum CardinalDirection
{
	NORTH, SOUTH, EAST, WEST, NULL;

	/**
	 * The direction named by a word ("North", "south") or its first letter ("N"), in any case;
	 * NULL for anything else.
	 */
	public static CardinalDirection get(String name)
	{
		String s = name.trim().toUpperCase();
		for(CardinalDirection d : values())
		{
			if(d != NULL && (d.name().equals(s) || d.name().substring(0, 1).equals(s)))
				return d;
		}
		return NULL;
	}
}
