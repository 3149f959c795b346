/*
 * Shows a banner with a title, an icon and a list of checkbox choices, inflated from
 * multiple_choice_banner. The constructor that takes titles builds one choice row per string
 * inside options_holder. Later methods find a choice by its index among that holder's children and
 * work on its checkbox_choice and text_choice views. Enabling, disabling and colouring swap
 * checkbox drawables and the background, and setChoiceChecked checks one choice and unchecks the
 * rest. Click listeners are routed through OnClickWrapper, so a disabled choice ignores clicks.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.frontend.ErgoOnClickListener;

import java.util.ArrayList;

import timber.log.Timber;

public class MultipleChoiceBanner extends ParentBanner {
  RelativeLayout multiChoicebackground;
  private LinearLayout choiceHolder;
  /**
   * Stays -1 unless the titled constructor sets it, in which case hasImageResource then matches
   * only a request for that id.
   */
  private int                    mImgResID = -1;
  ArrayList<LinearLayout> choices;

  /**
   * Holds the same list instance the caller passed to the titled constructor.
   */
  ArrayList<String> choiceTitles;

  /**
   * choices and the image id are only set by this constructor; the other two constructors only
   * inflate the layout and look up choiceHolder.
   */
  public MultipleChoiceBanner(Context context, String title, ArrayList<String> cs, int imageId) {
    super(context);
    LayoutInflater infalInflater = LayoutInflater.from(context);
    infalInflater.inflate(R.layout.multiple_choice_banner, this, true);
    TextView titleText = (TextView) findViewById(R.id.in_bar_text);
    if (titleText != null) {
      titleText.setText(title);
    }
    ImageView imageView = (ImageView) findViewById(R.id.icon_view);
    if (imageView != null) {
      imageView.setImageResource(imageId);
    }

    mImgResID = imageId;
    choiceHolder = (LinearLayout) findViewById(R.id.options_holder);

    choices = new ArrayList<>();
    choiceTitles = cs;
    applyChoices(choiceTitles);
  }

  public MultipleChoiceBanner(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater infalInflater = LayoutInflater.from(context);
    infalInflater.inflate(R.layout.multiple_choice_banner, this, true);
    choiceHolder = (LinearLayout) findViewById(R.id.options_holder);
  }

  public MultipleChoiceBanner(Context context) {
    super(context);
    LayoutInflater infalInflater = LayoutInflater.from(context);
    infalInflater.inflate(R.layout.multiple_choice_banner, this, true);
    choiceHolder = (LinearLayout) findViewById(R.id.options_holder);
  }

  public void setDisabled() {
    // The background is looked up again on each call. Without a multi_white_background view
    // nothing changes, including the checkboxes.
    multiChoicebackground = (RelativeLayout) findViewById(R.id.multi_white_background);
    if (multiChoicebackground != null) {
      for (int i = 0; i < choiceHolder.getChildCount(); i++) {
        final LinearLayout choice = (LinearLayout) choiceHolder.getChildAt(i);
        final CheckBox checkBox = choice.findViewById(R.id.checkbox_choice);
        checkBox.setClickable(false);
        checkBox.setButtonDrawable(R.drawable.checkbox_custom_disabled);
      }
      multiChoicebackground.setBackgroundResource(R.drawable.dark_grey_opacity_box_rounded);
    }
  }

  public void setEnabled() {
    multiChoicebackground = (RelativeLayout) findViewById(R.id.multi_white_background);
    if (multiChoicebackground != null) {

      multiChoicebackground.setBackgroundResource(R.drawable.white_opacity_box_rounded);
      for (int i = 0; i < choiceHolder.getChildCount(); i++) {
        final LinearLayout choice = (LinearLayout) choiceHolder.getChildAt(i);
        final CheckBox checkBox = choice.findViewById(R.id.checkbox_choice);
        checkBox.setClickable(true);
        checkBox.setButtonDrawable(R.drawable.checkbox_custom_yellow);
      }
    }
  }

  private void applyChoices(ArrayList<String> choices) {
    final LayoutInflater inflater = (LayoutInflater) getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    for (int i = 0; i < choices.size(); i++) {
      // Inflating without a parent ignores the item root's own layout params, so the holder
      // applies its defaults when the choice is added. Inserting at i keeps the order of the given
      // titles.
      LinearLayout newChoice = (LinearLayout) inflater.inflate(R.layout.multiple_choice_item, null);
      TextView choiceText = (TextView) newChoice.findViewById(R.id.text_choice);
      if (choiceText != null) {
        choiceText.setText(choices.get(i));
      }

      this.choices.add(newChoice);

      choiceHolder.addView(newChoice, i);
    }
  }

  public void setNotificationImage(int image) {
    // Expects a notification_number view to exist. It takes the given background, black text, and
    // becomes visible.
    TextView notification = findViewById(R.id.notification_number);
    notification.setBackgroundResource(image);
    notification.setTextColor(getResources().getColor(R.color.black));
    notification.setVisibility(VISIBLE);
  }

  public void setDisabledWithMessage(final String title, final String message, final int getImg) {
    final RelativeLayout background = (RelativeLayout) findViewById(R.id.multi_white_background);
    background.setBackgroundResource(R.drawable.dark_grey_opacity_box_rounded);

    // Clicking the banner itself then passes the given title, message and image to
    // SettingsNotification with the application context and 2500 as its last argument. When no
    // application instance exists, the click only logs.
    setOnClickListener(new ErgoOnClickListener("banner-disabled-nf") {
      @Override
      public void onClickEvent(final View v) {
        Timber.d("disabled banner clicked!");

        Context context = null;

        if (ErgoApplication.getInstance() != null) {
          context = ErgoApplication.getInstance().getApplicationContext();
        }

        if (context != null) {
          SettingsNotification.makeText(context, title, message, getImg, 2500L);
        }
      }
    });

    // Unlike setDisabled, the text views are made unclickable too, besides the checkboxes.
    for (int i = 0; i < choiceHolder.getChildCount(); i++) {
      final LinearLayout choice = (LinearLayout) choiceHolder.getChildAt(i);
      final TextView textView = choice.findViewById(R.id.text_choice);
      textView.setClickable(false);
      final CheckBox checkBox = choice.findViewById(R.id.checkbox_choice);
      checkBox.setClickable(false);
      checkBox.setButtonDrawable(R.drawable.checkbox_custom_disabled);
    }
  }

  public void setChoiceChecked(int index) {
    final LinearLayout choiceHolder = (LinearLayout) findViewById(R.id.options_holder);

    Timber.d("new map selected: index %d, # choices is %d", index, choiceHolder.getChildCount());

    // An index past the last choice, e.g. 3 with three choices, returns without change, and a
    // disabled choice cannot become the checked one. Otherwise the loop checks that choice and
    // unchecks every other.
    if (choiceHolder.getChildCount() - 1 < index) {
      return;
    }

    if (!isChoiceEnabled(index)) {
      return;
    }

    for (int i = 0; i < choiceHolder.getChildCount(); i++) {
      final LinearLayout choice = (LinearLayout) choiceHolder.getChildAt(i);
      final CheckBox checkBox = choice.findViewById(R.id.checkbox_choice);
      checkBox.setChecked(i == index);
    }
  }

  public boolean isChoiceChecked(int index) {
    final LinearLayout choiceHolder = (LinearLayout) findViewById(R.id.options_holder);

    // Indexes past the last choice report false instead of failing.
    if (choiceHolder.getChildCount() - 1 < index) {
      return false;
    }

    final LinearLayout choice = (LinearLayout) choiceHolder.getChildAt(index);
    final CheckBox checkBox = choice.findViewById(R.id.checkbox_choice);

    return checkBox != null && checkBox.isChecked();
  }

  public void setChoiceClickListener(int index, OnClickListener listener) {
    // Wrapping makes both views ignore clicks while disabled, which setChoiceEnabled controls per
    // choice.
    final OnClickWrapper clickWrapper = new OnClickWrapper(listener);
    final LinearLayout choiceHolder = (LinearLayout) findViewById(R.id.options_holder);

    if (choiceHolder.getChildCount() - 1 < index) {
      return;
    }

    final LinearLayout choice = (LinearLayout) choiceHolder.getChildAt(index);
    final CheckBox checkBox = choice.findViewById(R.id.checkbox_choice);
    final TextView textView = choice.findViewById(R.id.text_choice);

    if (checkBox != null) {
      checkBox.setOnClickListener(clickWrapper);
    }

    // The text view gets the listener only when it shows some text, so an empty label gets no
    // listener.
    if (textView != null && !("".equals(textView.getText().toString()))) {
      textView.setOnClickListener(clickWrapper);
    }
  }

  public void setChoiceEnabled(int index, boolean state) {
    final LinearLayout choiceHolder = (LinearLayout) findViewById(R.id.options_holder);
    // Unlike setChoiceChecked there is no bounds check here, so the index must name an existing
    // choice.
    final LinearLayout choice = (LinearLayout) choiceHolder.getChildAt(index);
    final CheckBox checkBox = choice.findViewById(R.id.checkbox_choice);
    checkBox.setEnabled(state);

    final TextView textView = choice.findViewById(R.id.text_choice);

    // Resources.getColorStateList with a theme argument exists from API 23. Older devices resolve
    // the same choicestylecolor list through AppCompatResources, so the text gets that list on
    // every call whatever state is set.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      ColorStateList colorStateList = getResources().getColorStateList(R.color.choicestylecolor, null);
      textView.setTextColor(colorStateList);
    } else {
      ColorStateList colorStateList = AppCompatResources.getColorStateList(checkBox.getContext(), R.color.choicestylecolor);
      textView.setTextColor(colorStateList);
    }

    textView.setEnabled(state);
    if (!state) {
      Timber.i("blocked item with content %s", textView.getText().toString());
    }
  }

  public boolean isChoiceEnabled(int index) {
    final LinearLayout choiceHolder = (LinearLayout) findViewById(R.id.options_holder);
    // setChoiceChecked relies on this enabled flag; as in setChoiceEnabled, the index must name an
    // existing choice.
    final LinearLayout choice = (LinearLayout) choiceHolder.getChildAt(index);
    final CheckBox checkBox = choice.findViewById(R.id.checkbox_choice);
    return checkBox.isEnabled();
  }

  public void setCheckBoxColor(final Banner.CheckBoxColor color) {
    final LinearLayout choiceHolder = (LinearLayout) findViewById(R.id.options_holder);

    for (int i = 0; i < choiceHolder.getChildCount(); i++) {
      final LinearLayout choice = (LinearLayout) choiceHolder.getChildAt(i);
      final CheckBox checkBox = choice.findViewById(R.id.checkbox_choice);

      // Any colour other than RED, YELLOW and GREEN falls back to the augletics drawable. A later
      // setEnabled resets every checkbox to yellow.
      switch (color) {
        case RED:
          checkBox.setButtonDrawable(R.drawable.checkbox_custom_red);
          break;
        case YELLOW:
          checkBox.setButtonDrawable(R.drawable.checkbox_custom_yellow);
          break;
        case GREEN:
          checkBox.setButtonDrawable(R.drawable.checkbox_custom_green);
          break;
        default:
          checkBox.setButtonDrawable(R.drawable.checkbox_custom_augletics);
          break;
      }
    }
  }

  @Override
  public boolean hasImageResource(int rID) {
    // Matches only the image id given to the titled constructor.
    if (rID == this.mImgResID) {
      return true;
    }
    Timber.d("This bubble has not this image");
    return false;
  }

  public ArrayList<LinearLayout> getChoices() {
    return choices;
  }

  /**
   * Forwards clicks only while the clicked view is enabled
   */
  public static class OnClickWrapper implements OnClickListener {
    private final OnClickListener mListener;

    public OnClickWrapper(final OnClickListener aListener) {
      this.mListener = aListener;
    }

    @Override
    public void onClick(View v) {
      // The enabled flag is the one setChoiceEnabled sets on the checkbox and the text, so
      // disabling a choice silences its listener without removing it.
      if (v.isEnabled()) {
        this.mListener.onClick(v);
      } else {
        Timber.i("Disabled feature ! ");
      }
    }
  }
}
