package bu.science.atmospheric;

import bu.science.geography.LookVector;
import bu.science.geography.Position;

import java.util.Vector;

/***************************************************************************************************
 * Class holding orientations and information about intersections through atmosphere
 **************************************************************************************************/
public class SkyHemisphere{

	private Vector<LookVector> sky_vec;  // orientations
	/**
	 * Parallel to sky_vec. Index i in both lists refers to the same orientation, and add keeps
	 * them aligned.
	 */
	private Vector<Vector<Position>[]> intersections;

	/*
	 * Constructor
	 */
	public SkyHemisphere(){
		sky_vec=new Vector<LookVector>();
		intersections=new Vector<Vector<Position>[]>();
	}

	/*
	 * Add model orientations
	 */
	public void add(LookVector look, Vector<Position>[] csec){
		sky_vec.add(look);
		intersections.add(csec);
	}

	/*
	 * Retrieve model orientations
	 */
	public LookVector get(int index){
		return sky_vec.get(index);
	}

	/*
	 * Retrieve model intersections
	 */
	public Vector<Position> get(int index, int section){
		// section indexes the array stored with that orientation. Either index out of range
		// throws.
		return intersections.get(index)[section];
	}

	/*
	 * Size of model index
	 */
	public int size(){return sky_vec.size();}

	/**
	 * Model contains any vectors?
	 */
	public boolean isempty(){return !(sky_vec.size()>0);}

}
