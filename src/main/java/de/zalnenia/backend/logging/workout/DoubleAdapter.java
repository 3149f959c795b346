/*
 * Gson adapter that writes a Double as a JSON string, with NaN and either infinity replaced by
 * "-1".
 */
package de.zalnenia.backend.logging.workout;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DoubleAdapter extends TypeAdapter<Double>
{
	@Override
	public void write(final JsonWriter out, final Double value) throws IOException
	{
		if (value.isInfinite() || value.isNaN()) out.value("-1");
		else out.value(value.toString());
	}

	@Override
	public Double read(final JsonReader in) throws IOException
	{
		return 0.0;
	}

}
