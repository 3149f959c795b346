/*
 * Builds a Gson configuration in which float and double values that are NaN or infinite are
 * written as -1, so every serialized number stays valid JSON. The boxed adapters and the Float[]
 * adapter write finite values as quoted decimal strings. The float[] adapter writes them as plain
 * JSON numbers. The readers parse each token with nextDouble. getBuilder registers all four
 * adapters, plus a CoachAverages instance, on a builder that also writes null fields.
 */
package de.zalnenia.backend.workout;

import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import de.zalnenia.backend.logging.workout.CoachAverages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FirebaseWorkoutTypeAdapters {
    /**
     * Writes null as JSON null and NaN or ±Infinity as the integer -1. Any other value becomes a
     * quoted string from Float.toString, so 0.1f is written as "0.1".
     */
    private static class FloatAdapter extends TypeAdapter<Float> {
        public void write(JsonWriter out, Float value) throws IOException {
            if (value == null)
                out.nullValue();
            else if (value.isInfinite() || value.isNaN())
                out.value(-1L);
            else
                out.value(value.toString());
        }
        public Float read(JsonReader in) throws IOException {
            // nextDouble accepts a number or a numeric string token, so values written by write()
            // read back. A -1 that stood in for NaN reads back as -1, not NaN.
            return (float)in.nextDouble();
        }
    }

    /**
     * Same policy as FloatAdapter, with Double.toString producing the quoted text.
     */
    private static class DoubleAdapter extends TypeAdapter<Double> {
        public void write(JsonWriter out, Double value) throws IOException {
            if (value == null)
                out.nullValue();
            else if (value.isInfinite() || value.isNaN())
                out.value(-1L);
            else
                out.value(value.toString());
        }
        public Double read(JsonReader in) throws IOException {
            return in.nextDouble();
        }
    }

    private static class FloatArrayAdapter extends TypeAdapter<Float[]> {
        @Override
        public void write(JsonWriter out, Float[] array) throws IOException {
            if (array == null) {
                out.nullValue();
                return;
            }
            out.beginArray();
            // Each element is unboxed here, so the array must contain no null elements.
            for (float value : array) {
                if (!Float.isFinite(value))  // catches NaN, Inf
                    out.value(-1L);
                else
                    out.value(Float.toString(value));
            }
            out.endArray();
        }

        @Override
        public Float[] read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            in.beginArray();
            List<Float> values = new ArrayList<>();
            // Collects only consecutive NUMBER or STRING tokens. The array must close right after
            // them for endArray to succeed.
            while(in.peek() == JsonToken.NUMBER || in.peek() == JsonToken.STRING)
                values.add((float) in.nextDouble());
            in.endArray();
            // An empty JSON array yields a zero-length Float[].
            return values.toArray(new Float[values.size()]);
        }
    }

    public static class PrimitiveFloatArrayAdapter extends TypeAdapter<float[]> {
        @Override
        public void write(JsonWriter out, float[] array) throws IOException {
            if (array == null) {
                out.nullValue();
                return;
            }
            out.beginArray();
            for (float value : array) {
                if (!Float.isFinite(value))  // catches NaN, Inf
                    out.value(-1L);
                else
                    out.value(value);
            }
            out.endArray();
        }

        @Override
        public float[] read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            in.beginArray();
            List<Float> values = new ArrayList<>();
            // Only unquoted NUMBER tokens are collected. A quoted element such as "1.5" ends the
            // loop, and endArray then fails on it, so this reader does not accept arrays in
            // FloatArrayAdapter's string format.
            while(in.peek() == JsonToken.NUMBER)
                values.add((float) in.nextDouble());
            in.endArray();
            float[] out = new float[values.size()];
            for (int i = 0; i < values.size(); i++) out[i] = values.get(i);
            return out;
        }
    }

    public static GsonBuilder getBuilder() {
        GsonBuilder builder = new GsonBuilder();
        // Without this, Gson omits null fields instead of writing them as JSON null.
        builder.serializeNulls();

        // The CoachAverages instance is passed as its own adapter, so that class must implement
        // one of the adapter kinds Gson accepts here.
        builder.registerTypeAdapter(CoachAverages.class, new CoachAverages());
        builder.registerTypeAdapter(Float.class, new FloatAdapter());
        builder.registerTypeAdapter(Double.class, new DoubleAdapter());
        // Registering the primitive classes too makes plain float and double fields use the same
        // -1 substitution as boxed ones.
        builder.registerTypeAdapter(float.class, new FloatAdapter());
        builder.registerTypeAdapter(double.class, new DoubleAdapter());
        builder.registerTypeAdapter(Float[].class, new FloatArrayAdapter());
        PrimitiveFloatArrayAdapter primitiveFloatArrayAdapter = new PrimitiveFloatArrayAdapter();
        builder.registerTypeAdapter(float[].class, primitiveFloatArrayAdapter);

        return builder;
    }

}
