/*
 * A JsonWriter that writes normally while also building a text summary of the structure it
 * emitted: brackets, plus the number of names and values written since the last container end.
 * flush() writes the underlying stream, logs the summary at debug level and starts a fresh one.
 */
package de.zalnenia.backend.logging;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Writer;

import timber.log.Timber;

public class MyJsonWriter extends JsonWriter
{
    private int values;
    private StringBuilder sb;
    private String TAG;

    public MyJsonWriter(Writer out)
    {
        // Uses "Writer" as the default tag name.
        this(out, "Writer");
    }

    public MyJsonWriter(Writer out, String tagName)
    {
        super(out);
        values = 0;
        TAG = tagName;
        sb = new StringBuilder();
    }

    @Override
    public JsonWriter beginArray() throws IOException
    {
        sb.append("[");
        return super.beginArray();
    }

    @Override
    public JsonWriter endArray() throws IOException
    {
        // The count includes names as well as values and is reset at every container end. For
        // example, an object with fields a:1 and b:2 yields "{4 elements }", and an array that
        // ends right after a nested object reports "0 elements ]".
        sb.append(values).append(" elements ");
        values = 0;
        sb.append("]");
        return super.endArray();
    }

    @Override
    public JsonWriter beginObject() throws IOException
    {
        sb.append("{");
        return super.beginObject();
    }

    @Override
    public JsonWriter endObject() throws IOException
    {
        sb.append(values).append(" elements ");
        values = 0;
        sb.append("}");
        return super.endObject();
    }

    @Override
    public JsonWriter name(String name) throws IOException
    {
        // Names are counted with values, so each object field adds two to the count.
        values++;
        return super.name(name);
    }

    @Override
    public JsonWriter value(String value) throws IOException
    {
        values++;
        return super.value(value);
    }

    @Override
    public JsonWriter jsonValue(String value) throws IOException
    {
        values++;
        return super.jsonValue(value);
    }

    @Override
    public JsonWriter nullValue() throws IOException
    {
        values++;
        return super.nullValue();
    }

    @Override
    public JsonWriter value(boolean value) throws IOException
    {
        values++;
        return super.value(value);
    }

    @Override
    public JsonWriter value(Boolean value) throws IOException
    {
        values++;
        return super.value(value);
    }

    @Override
    public JsonWriter value(double value) throws IOException
    {
        values++;
        return super.value(value);
    }

    @Override
    public JsonWriter value(long value) throws IOException
    {
        values++;
        return super.value(value);
    }

    @Override
    public JsonWriter value(Number value) throws IOException
    {
        values++;
        return super.value(value);
    }

    @Override
    public void flush() throws IOException
    {
        super.flush();
        // Because the builder and counter are reset here, each log entry shows only the structure
        // written since the previous flush.
        Timber.d("Flushing this data : " + System.getProperty("line.separator") + sb.toString());
        sb = new StringBuilder();
        values = 0;
    }
}
