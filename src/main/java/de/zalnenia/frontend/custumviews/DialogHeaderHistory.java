/*
 * A header for history dialogs inflated from dialog_header_history, with a title, a close icon, a
 * right image button and a FIT file image button. Close clicks go through mOnClickDistributor,
 * which calls overrideOnClickListener if set and otherwise the listener from
 * setCloseBtnOnClickListener. No listener runs until that listener is set. This class offers no
 * setter for overrideOnClickListener, so the original listener handles close clicks.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.zalnenia.R;
import de.zalnenia.frontend.ErgoOnClickListener;

public class DialogHeaderHistory extends ConstraintLayout {

  private View.OnClickListener originalOnClickListener;
  private View.OnClickListener overrideOnClickListener;

  public DialogHeaderHistory(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.dialog_header_history, this, true);
  }

  public void setCloseBtnOnClickListener(OnClickListener onClickListener) {
    ImageView imageView = findViewById(R.id.closeBtn);
    originalOnClickListener = onClickListener;
    imageView.setOnClickListener(mOnClickDistributor);
  }

  /**
   * A resource of 0 hides the image button; any other value shows it with that image.
   */
  public void setBtnRightImage(int res) {
    ImageButton imageButton = findViewById(R.id.rightBtn_img);
    if (res != 0) {
      imageButton.setImageResource(res);
      imageButton.setVisibility(View.VISIBLE);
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

  public ImageView getCloseBtn() {
    return findViewById(R.id.closeBtn);
  }

  public Button getBtnRight() {
    return findViewById(R.id.rightBtn_text);
  }

  /**
   * Only the image button gets the listener; the text button from getBtnRight() keeps whatever
   * listener it already has.
   */
  public void setBtnRightOnClickListener(OnClickListener onClickListener) {
    findViewById(R.id.rightBtn_img).setOnClickListener(onClickListener);
  }

  public void setBtnRightFitFileOnClickListener(OnClickListener onClickListener) {
    findViewById(R.id.sendFit_img).setOnClickListener(onClickListener);
  }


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

}
