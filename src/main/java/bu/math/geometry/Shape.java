package bu.math.geometry;

/* A two-dimensional geometric shape. */
public abstract class Shape
{
	
}
