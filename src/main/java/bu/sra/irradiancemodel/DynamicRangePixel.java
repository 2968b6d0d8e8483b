package bu.sra.irradiancemodel;

/**
 * One record of a pixel's dynamic range: the time of the image and the pixel's value.
 */
class DynamicRangePixel
{
	long time;
	double value;

	DynamicRangePixel()
	{
	}

	DynamicRangePixel( long time, double value )
	{
		this.time = time;
		this.value = value;
	}
}
