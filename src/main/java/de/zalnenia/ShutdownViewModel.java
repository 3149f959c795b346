/*
 * Logs a warning when this ViewModel is cleared, then runs the base cleanup.
 */
package de.zalnenia;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import timber.log.Timber;

public class ShutdownViewModel extends AndroidViewModel {
  public ShutdownViewModel(Application application) {
    super(application);
  }

  @Override
  protected void onCleared() {
    Timber.w("Application close!");
    super.onCleared();
  }
}
