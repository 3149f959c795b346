/*
 * A dialog header inflated from dialog_header, holding a title, a close icon, a right-hand action
 * shown as either a text button or an image button, a separate image button for a FIT file action,
 * and a progress spinner. Close clicks all go through mOnClickDistributor. It calls the temporary
 * override listener if one is set and otherwise the listener given to setCloseBtnOnClickListener.
 * No listener runs until that setter has been given a non-null listener.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zalnenia.R;
import de.zalnenia.frontend.ErgoOnClickListener;

public class DialogHeader extends RelativeLayout {

  private View.OnClickListener originalOnClickListener;
  private View.OnClickListener overrideOnClickListener;

  public DialogHeader(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.dialog_header, this, true);
  }

  /**
   * The argument is passed to setTextColor, so it must be a color value, not a resource id.
   */
  public void setBtnRightColor(int id) {
    Button btn = findViewById(R.id.rightBtn_text);
    btn.setTextColor(id);
  }

  /**
   * A non-zero resource switches to image mode and hides the text button; 0 hides only the image
   * button and leaves the text button's visibility unchanged.
   */
  public void setBtnRightImage(int res) {
    ImageButton imageButton = findViewById(R.id.rightBtn_img);
    Button textButton = findViewById(R.id.rightBtn_text);
    if (res != 0) {
      imageButton.setImageResource(res);
      imageButton.setVisibility(View.VISIBLE);
      textButton.setVisibility(View.GONE);
    }
    else {
      imageButton.setVisibility(View.GONE);
    }
  }

    /**
     * A resource of 0 leaves the button's current visibility unchanged.
     */
    public void setFitFileBtnRightImage(int res) {
        ImageButton imageButton = findViewById(R.id.sendFit_img);
        if (res != 0) {
            imageButton.setImageResource(res);
            imageButton.setVisibility(View.VISIBLE);
        }
    }

  public void setBtnRightImage(Drawable drawable) {
    ImageButton imageButton = findViewById(R.id.rightBtn_img);
    Button textButton = findViewById(R.id.rightBtn_text);
    if (drawable != null) {
      imageButton.setImageDrawable(drawable);
      imageButton.setVisibility(View.VISIBLE);
      textButton.setVisibility(View.GONE);
    } else {
      imageButton.setVisibility(View.GONE);
    }
  }

  public void setCloseBtnOnClickListener(OnClickListener onClickListener) {
    ImageView imageView = findViewById(R.id.closeBtn);
    originalOnClickListener = onClickListener;
    imageView.setOnClickListener(mOnClickDistributor);
  }

  public ImageView getCloseBtn() {
    return findViewById(R.id.closeBtn);
  }

  public Button getBtnRight() {
    return findViewById(R.id.rightBtn_text);
  }

  /**
   * Switches to text mode: shows the text button with the title and hides the image variant.
   */
  public void setBtnRight(String title) {
    ImageButton imageButton = findViewById(R.id.rightBtn_img);
    Button textButton = findViewById(R.id.rightBtn_text);
    textButton.setVisibility(View.VISIBLE);
    imageButton.setVisibility(View.GONE);
    textButton.setText(title);
  }

  /**
   * The same listener goes on both variants, so it fires whichever one is visible.
   */
  public void setBtnRightOnClickListener(OnClickListener onClickListener) {
    findViewById(R.id.rightBtn_img).setOnClickListener(onClickListener);
    findViewById(R.id.rightBtn_text).setOnClickListener(onClickListener);
  }

  public void setBtnRightFitFileOnClickListener(OnClickListener onClickListener) {
    findViewById(R.id.sendFit_img).setOnClickListener(onClickListener);
  }

  /**
   * Reads both listener fields at click time, so later changes take effect without setting the
   * listener on the view again.
   */
  private final OnClickListener mOnClickDistributor = new ErgoOnClickListener("close_button") {
    @Override
    public void onClickEvent(View v) {
      if (originalOnClickListener == null) {
        return;
      }
      if (overrideOnClickListener != null) {
        overrideOnClickListener.onClick(v);
      } else {
        originalOnClickListener.onClick(v);
      }
    }
  };

  public void setTitle(String string) {
    TextView textView = findViewById(R.id.title);
    textView.setText(string);
  }

  public void showProgress(final boolean show) {
    ProgressBar progressBar = findViewById(R.id.rightProgress);
    if (show) {
      progressBar.setVisibility(View.VISIBLE);
    } else {
      progressBar.setVisibility(View.GONE);
    }

  }

  public void showRightBtn(final boolean show){
    Button rightBtn = getBtnRight();
    if(rightBtn == null){
      return;
    }
    if (show) {
      rightBtn.setVisibility(View.VISIBLE);
    } else {
      rightBtn.setVisibility(View.GONE);
    }
  }

  /**
   * Takes precedence over the original close listener until restoreOverride() clears it.
   */
  public void overrideCloseBtnOnClickListener(ErgoOnClickListener overrideOnClickListener) {
    this.overrideOnClickListener = overrideOnClickListener;
  }

  public void restoreOverride() {
    overrideOnClickListener = null;
  }

}
