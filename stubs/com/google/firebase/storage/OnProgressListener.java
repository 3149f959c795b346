// Stand-in for Firebase Storage's OnProgressListener (transfer progress of an upload or download).
package com.google.firebase.storage;

import androidx.annotation.NonNull;

public interface OnProgressListener<T> {
    void onProgress(@NonNull T snapshot);
}
