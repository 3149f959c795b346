package de.zalnenia.frontend;

import de.zalnenia.frontend.activities.interval.IntervalOption;

/**
 * A custom click listener that extends {@link ErgoOnClickListener} and associates
 * an {@link IntervalOption} with the view.
 * <p>
 * The {@link IntervalOption} defines specific interval parameters, which can be useful
 * when handling click events that require interval configuration.
 */
public abstract class ExtendedErgoClickListener extends ErgoOnClickListener {

  /**
   * The interval option associated with this click listener.
   */
  private final IntervalOption intervalOption;

  /**
   * Constructs a new {@code ExtendedErgoClickListener} with the given name and interval option.
   *
   * @param name The name of the button.
   * @param intervalOption The interval settings associated with this click listener.
   */
  public ExtendedErgoClickListener(String name, IntervalOption intervalOption) {
    super(name);
    // This is stored without a null check. getTitleName dereferences it, so a non-null option is
    // required.
    this.intervalOption = intervalOption;
  }

  /**
   * Returns the title associated with the interval option.
   *
   * @return The title of the interval option.
   */
  public String getTitleName() {
    // The title is read from the option on every call, not cached here.
    return intervalOption.getTitle();
  }
}
