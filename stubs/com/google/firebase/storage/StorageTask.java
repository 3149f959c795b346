// Stand-in for Firebase Storage's StorageTask: a real Task of one local transfer, with progress listeners and cancel.
package com.google.firebase.storage;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.local.LocalFiles;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * This stub has no pause, resume, isPaused, getSnapshot or paused listeners, which the Firebase
 * StorageTask offers; only progress listeners and cancel are imitated.
 */
public abstract class StorageTask<R> extends Task<R> {
    final TaskCompletionSource<R> source = new TaskCompletionSource<>();
    private final Task<R> inner = source.getTask();
    private final List<OnProgressListener<? super R>> progressListeners = new CopyOnWriteArrayList<>();
    volatile boolean canceled;

    void progress(R snapshot) {
        for (OnProgressListener<? super R> l : progressListeners) LocalFiles.post(() -> l.onProgress(snapshot));
    }

    /** Stops the transfer; the task then fails with ERROR_CANCELED. */
    public boolean cancel() {
        if (inner.isComplete()) return false;
        canceled = true;
        return true;
    }

    public boolean isInProgress() {
        return !inner.isComplete();
    }

    @NonNull
    public StorageTask<R> addOnProgressListener(@NonNull OnProgressListener<? super R> listener) {
        progressListeners.add(listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<R> addOnSuccessListener(@NonNull OnSuccessListener<? super R> l) {
        inner.addOnSuccessListener(l);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<R> addOnSuccessListener(@NonNull Activity a, @NonNull OnSuccessListener<? super R> l) {
        inner.addOnSuccessListener(a, l);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<R> addOnSuccessListener(@NonNull Executor e, @NonNull OnSuccessListener<? super R> l) {
        inner.addOnSuccessListener(e, l);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<R> addOnFailureListener(@NonNull OnFailureListener l) {
        inner.addOnFailureListener(l);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<R> addOnFailureListener(@NonNull Activity a, @NonNull OnFailureListener l) {
        inner.addOnFailureListener(a, l);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<R> addOnFailureListener(@NonNull Executor e, @NonNull OnFailureListener l) {
        inner.addOnFailureListener(e, l);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<R> addOnCompleteListener(@NonNull OnCompleteListener<R> l) {
        inner.addOnCompleteListener(t -> l.onComplete(this));
        return this;
    }

    @NonNull
    @Override
    public StorageTask<R> addOnCompleteListener(@NonNull Activity a, @NonNull OnCompleteListener<R> l) {
        inner.addOnCompleteListener(a, t -> l.onComplete(this));
        return this;
    }

    @NonNull
    @Override
    public StorageTask<R> addOnCompleteListener(@NonNull Executor e, @NonNull OnCompleteListener<R> l) {
        inner.addOnCompleteListener(e, t -> l.onComplete(this));
        return this;
    }

    @NonNull
    @Override
    public StorageTask<R> addOnCanceledListener(@NonNull OnCanceledListener l) {
        inner.addOnCanceledListener(l);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<R> addOnCanceledListener(@NonNull Activity a, @NonNull OnCanceledListener l) {
        inner.addOnCanceledListener(a, l);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<R> addOnCanceledListener(@NonNull Executor e, @NonNull OnCanceledListener l) {
        inner.addOnCanceledListener(e, l);
        return this;
    }

    @NonNull
    @Override
    public <C> Task<C> continueWith(@NonNull Continuation<R, C> c) {
        return inner.continueWith(c);
    }

    @NonNull
    @Override
    public <C> Task<C> continueWith(@NonNull Executor e, @NonNull Continuation<R, C> c) {
        return inner.continueWith(e, c);
    }

    @NonNull
    @Override
    public <C> Task<C> continueWithTask(@NonNull Continuation<R, Task<C>> c) {
        return inner.continueWithTask(c);
    }

    @NonNull
    @Override
    public <C> Task<C> continueWithTask(@NonNull Executor e, @NonNull Continuation<R, Task<C>> c) {
        return inner.continueWithTask(e, c);
    }

    @NonNull
    @Override
    public <C> Task<C> onSuccessTask(@NonNull SuccessContinuation<R, C> c) {
        return inner.onSuccessTask(c);
    }

    @NonNull
    @Override
    public <C> Task<C> onSuccessTask(@NonNull Executor e, @NonNull SuccessContinuation<R, C> c) {
        return inner.onSuccessTask(e, c);
    }

    @Nullable
    @Override
    public Exception getException() {
        return inner.getException();
    }

    @Override
    public R getResult() {
        return inner.getResult();
    }

    @Override
    public <X extends Throwable> R getResult(@NonNull Class<X> type) throws X {
        return inner.getResult(type);
    }

    @Override
    public boolean isCanceled() {
        // A cancel here makes the task fail with a StorageException of ERROR_CANCELED, so this
        // stays false and canceled listeners never run, whereas Firebase marks a cancelled
        // transfer as canceled.
        return inner.isCanceled();
    }

    @Override
    public boolean isComplete() {
        return inner.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return inner.isSuccessful();
    }
}
