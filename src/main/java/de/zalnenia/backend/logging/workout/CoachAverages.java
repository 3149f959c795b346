/*
 * Sums ratings and counts samples in six category slots, then turns them into averages in two
 * ways. add feeds both arrays. getIntermittentRatings reads them directly into rounded integers
 * keyed by category name. serialize first runs calculate to fill averageRatings, then emits only
 * that exposed array through a separate Gson instance. Either result reflects every add made
 * before the call.
 */
package de.zalnenia.backend.logging.workout;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;
import java.util.HashMap;

public class CoachAverages implements JsonSerializer<CoachAverages>
{
	/**
	 * Samples per slot, NaN ratings included; all three arrays have length 6, so counts.length
	 * bounds each loop.
	 */
	private final int[]   counts         = new int[6];
	private final float[] ratings        = new float[6];
	@Expose private final float[] averageRatings = new float[6];

	public CoachAverages()
	{
		for (int i = 0; i < counts.length; i++) counts[i] = 0;
		for (int i = 0; i < counts.length; i++) ratings[i] = 0F;
		for (int i = 0; i < counts.length; i++) averageRatings[i] = 0F;

	}

	/**
	 * Adds a rating to the Quality calculations. NaN ratings are only counted.
	 *
	 * @param index 0-5 !
	 * @param rating Original rating
	 */
	public void add(final int index, final float rating)
	{
		// Counting before the NaN check lets a NaN lower the average: ratings 4 and NaN at index 0
		// give 4 / 2 = 2.
		counts[index]++;

		if (!Float.isNaN(rating)) ratings[index] += rating;
	}

	/**
	 * Calculates average for all indices in counts and ratings, based on number of samples (counts)
	 */
	private void calculate()
	{
		for (int index = 0, countsLength = counts.length; index < countsLength; index++)
		{
			if (Float.isNaN(ratings[index])) averageRatings[index] = 0F / counts[index];
			else if (counts[index] != 0) averageRatings[index] = ratings[index] / counts[index];
			else averageRatings[index] = 0F - ratings[index];
		}
	}

	public HashMap<String, Integer> getIntermittentRatings() {
		HashMap<String, Integer> ratingAverages = new HashMap<>();

		int avg;
		// Example: count 3 and sum 10 at index 1 give Math.round(3.33) = 3 under "rhythm"; index 5
		// takes the default "total".
		for (int index = 0, countsLength = counts.length; index < countsLength; index++) {
			if(ratings[index] == Float.NaN || counts[index] == 0) avg = 0;
			else avg = Math.round(ratings[index] / counts[index]);

			switch(index) {
				case 0: ratingAverages.put("constancy", avg); break;
				case 1: ratingAverages.put("rhythm", avg); break;
				case 2: ratingAverages.put("recovery", avg); break;
				case 3: ratingAverages.put("strokeLength", avg); break;
				case 4: ratingAverages.put("movement", avg); break;
				default: ratingAverages.put("total", avg); break;
			}
		}

		return ratingAverages;
	}

	@Override
	public JsonElement serialize(final CoachAverages src, final Type typeOfSrc, final JsonSerializationContext context)
	{
		// calculate is the only writer of averageRatings, so it must run before the tree is built.
		src.calculate();
		final GsonBuilder b = new GsonBuilder();
		// Only averageRatings carries @Expose, so counts and ratings stay out of the JSON. This
		// builder does not register this serializer, so src is written by reflection.
		b.excludeFieldsWithoutExposeAnnotation();
		b.serializeNulls();
		b.serializeSpecialFloatingPointValues();
		b.registerTypeAdapter(Float.class, new FloatAdapter());
		b.registerTypeAdapter(Float[].class, new FloatArrayAdapter());
		return b.create().toJsonTree(src, typeOfSrc);
	}


}
