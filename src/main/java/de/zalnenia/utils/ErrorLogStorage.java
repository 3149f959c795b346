package de.zalnenia.utils;

import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import de.zalnenia.model.ErrorLogMessageModel;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Appends log entries to a pretty-printed JSON array in the public Downloads folder. getLogs reads
 * on the caller's thread, so it is not ordered against appends still pending.
 */
public class ErrorLogStorage {
    private static final String TAG = "LogStorage"; // Tag for logging errors
    private static final String FILE_NAME = "error_logs.json"; // File name for the log file
    private static List<ErrorLogMessageModel> messages = new ArrayList<>(); // List to store log messages
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create(); // Gson instance for JSON handling

    /**
     * A single thread serialises each read-modify-write of the file. Two parallel appends could
     * read the same array and lose one entry.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor(); // Executor service for asynchronous tasks

    // Method to add a log entry
    public static void addLog(String level, String message) {
        // Returns at once; the file write happens later on the executor thread, and its failures
        // are only logged.
        ErrorLogMessageModel logMessage = new ErrorLogMessageModel(level, message);
        executorService.submit(() -> appendLogToFile(logMessage)); // Execute the appendLogToFile method asynchronously
    }

    // Method to append a log entry to the file
    private static void appendLogToFile(ErrorLogMessageModel logMessage) {
        FileWriter writer = null;
        try {
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!downloadsDir.exists()) {
                downloadsDir.mkdirs(); // Create the Downloads directory if it doesn't exist
            }
            File file = new File(downloadsDir, FILE_NAME); // File object for the log file
            JsonArray jsonArray;
            // Every append rereads and rewrites the whole file, so each write costs more as the
            // log grows.
            if (!file.exists()) {
                jsonArray = new JsonArray(); // Create a new JsonArray if the file doesn't exist
            } else {
                FileReader reader = null;
                try {
                    reader = new FileReader(file);
                    jsonArray = JsonParser.parseReader(reader).getAsJsonArray(); // Parse existing JsonArray from the file
                } catch (IOException | JsonParseException | IllegalStateException e) {
                    // A read error or content that is not a JSON array leads to starting from an
                    // empty array.
                    jsonArray = new JsonArray(); // Create a new JsonArray if the file can't be opened
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                }
            }
            jsonArray.add(gson.toJsonTree(logMessage)); // Add the new log entry to the JsonArray

            // Write the JsonArray back to the file
            writer = new FileWriter(file);
            gson.toJson(jsonArray, writer);
        } catch (IOException e) {
            Log.e(TAG, "Error writing to log file", e); // Handle write errors
        } finally {
            if (writer != null) {
                try {
                    writer.close(); // Close the FileWriter
                } catch (IOException e) {
                    Log.e(TAG, "Error closing file writer", e);
                }
            }
        }
    }

    // Method to delete all logs
    public static void deleteLogs() {
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(downloadsDir, FILE_NAME);
        if (file.exists()) {
            // The cached list is cleared only when the file existed.
            ExtensionsKt.deleteRecursive(file); // Delete the log file if it exists
            messages.clear(); // Clear the messages list
        }
    }

    // Method to retrieve all logs
    public static List<ErrorLogMessageModel> getLogs() {
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(downloadsDir, FILE_NAME);
        if (file.exists()) {
            FileReader reader = null;
            try {
                reader = new FileReader(file);
                Type logListType = new TypeToken<List<ErrorLogMessageModel>>() {}.getType();
                // This replaces the shared static list. If the file is empty, Gson yields null and
                // an empty list is returned.
                List<ErrorLogMessageModel> parsed = gson.fromJson(reader, logListType); // Parse the log entries from the JSON file
                messages = parsed != null ? parsed : new ArrayList<>();
            } catch (IOException | JsonParseException e) {
                Log.e(TAG, "Error reading log file", e); // Handle read errors
            } finally {
                if (reader != null) {
                    try {
                        reader.close(); // Close the FileReader
                    } catch (IOException e) {
                        Log.e(TAG, "Error closing file reader", e);
                    }
                }
            }
        }
        // With no file, this returns the last loaded list, or the cleared one. The caller gets the
        // static field itself, not a copy.
        return messages; // Return the list of log messages
    }

    // Convenience method for info level logs
    public static void i(String message) {
        addLog("INFO", message);
    }

    // Convenience method for warning level logs
    public static void w(String message) {
        addLog("WARNING", message);
    }

    // Convenience method for error level logs
    public static void e(String message) {
        addLog("ERROR", message);
    }
}
