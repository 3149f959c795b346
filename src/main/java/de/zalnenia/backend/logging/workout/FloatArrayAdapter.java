/*
 * Gson adapter that writes a Float array as a JSON array of strings, with each NaN or infinite
 * element written as "-1".
 */
package de.zalnenia.backend.logging.workout;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class FloatArrayAdapter extends TypeAdapter<Float[]>
{


	@Override
	public void write(final JsonWriter out, final Float[] value) throws IOException
	{
		out.beginArray();
		// Example: {1.5f, NaN} is written as ["1.5","-1"], keeping element order.
		for (final Float f : value)
		{
			if (f.isInfinite() || f.isNaN()) out.value("-1");
			else out.value(f + "");
		}
		out.endArray();
	}

	@Override
	public Float[] read(final JsonReader in) throws IOException
	{
		return null;
	}
}
